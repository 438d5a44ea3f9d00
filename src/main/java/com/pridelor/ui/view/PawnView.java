/*
 * Places three children centred across the screen at vertical gaps that are fixed fractions of the
 * screen height, and hands taps on the second and third child to the hosting MainActivity.
 */
package com.pridelor.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.pridelor.R;
import com.pridelor.tool.ScreenUtils;
import com.pridelor.ui.MainActivity;
import com.pridelor.ui.TakePhotoActivity;

/**
 * 主页中间当铺质押布局
 */
public class PawnView extends RelativeLayout implements View.OnClickListener{
	/**
	 * Screen size, not this view's own bounds, drives every position set in onLayout.
	 */
	private int screen_w,screen_h;
	private View mTop,mBottom,mCenter;//0顶部 1中间 2底部
	public PawnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		screen_h=ScreenUtils.getScreenHeight(context);
		screen_w=ScreenUtils.getScreenWidth(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mTop=getChildAt(0);
		mCenter=getChildAt(1);
		mBottom=getChildAt(2);
		// Reattached on every measure pass; only the center and bottom children answer taps.
		mCenter.setOnClickListener(this);
		mBottom.setOnClickListener(this);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left,top;
		super.onLayout(changed, l, t, r, b);
		// Replaces the positions super.onLayout gave; on a 1080x1920 screen a 400x200 top child
		// sits at left 340, top 240 to 440, the center starts 128 px lower (1920/15) and the
		// bottom 213 px below the center (1920/9 in integer division).
		left=screen_w/2-mTop.getMeasuredWidth()/2;
		top=screen_h/8;
		r=left+mTop.getMeasuredWidth();
		b=top+mTop.getMeasuredHeight();
		mTop.layout(left, top, r, b);
		
		left=screen_w/2-mCenter.getMeasuredWidth()/2;
		top=b+screen_h/15;
		r=left+mCenter.getMeasuredWidth();
		b=top+mCenter.getMeasuredHeight();
		mCenter.layout(left, top, r, b);
		
		left=screen_w/2-mBottom.getMeasuredWidth()/2;
		top=b+screen_h/9;
		r=left+mBottom.getMeasuredWidth();
		b=top+mBottom.getMeasuredHeight();
		mBottom.layout(left, top, r, b);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.pawn_center:
			 intent=new Intent(getContext(), TakePhotoActivity.class);
			 intent.putExtra(TakePhotoActivity.TITLE,((MainActivity)getContext()).getCurrentTitle());
			 ((MainActivity)getContext()).startTakePhotoActivity(intent);
			break;
			
		case R.id.pawn_bottom:
			((MainActivity)getContext()).startScanActivity();
		default:
			break;
		}
	}
}
