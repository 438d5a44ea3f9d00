/*
 * Swaps two full-width panels by sliding them sideways: child 0 is the selection panel and child 1
 * is the photo panel, both captured on layout. showSelectView slides the selection panel in from
 * the right and the photo panel out to the left, and showPhotoView does the reverse. Each slide
 * animates translationX for 500 ms, so both calls need a layout to have run first.
 */
package com.pridelor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pridelor.tool.ScreenUtils;
import com.nineoldandroids.animation.ObjectAnimator;

public class TakePhotoAnimView extends RelativeLayout {
	private int screen_w;
	
	private ViewGroup mPhotoView,mSelectView;
	
	public TakePhotoAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		screen_w = ScreenUtils.getScreenWidth(context);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		if(changed){
			mSelectView = (ViewGroup) getChildAt(0);
			mPhotoView = (ViewGroup) getChildAt(1);
		}
	}
	
	/**
	 * 打开场景选择界面,带prev动画
	 */
	public void showSelectView(){
		selectViewShow();
		photoViewClose();
	}
	
	/**
	 * 打开图片编辑界面,带next动画
	 */
	public void showPhotoView(){
		selectViewClose();
		photoViewShow();
	}

	//显示图片编辑界面
	private void photoViewShow() {
		mPhotoView.setVisibility(VISIBLE);
		// Only this slide sets visibility. Closed panels just sit off screen, for example at -1080
		// or +1080 px on a 1080 px wide screen.
		ObjectAnimator anim = ObjectAnimator.ofFloat(mPhotoView, "translationX", -screen_w,0);
		anim.setDuration(500);
		anim.start();
	}
	//显示场景选择界面
	private void selectViewShow() {
		ObjectAnimator anim = ObjectAnimator.ofFloat(mSelectView, "translationX", screen_w,0);
		anim.setDuration(500);
		anim.start();
	}
	//关闭场景选择界面
	private void selectViewClose() {
		ObjectAnimator anim = ObjectAnimator.ofFloat(mSelectView, "translationX", 0,screen_w);
		anim.setDuration(500);
		anim.start();
	}
	//关闭图片编辑界面
	private void photoViewClose() {
		ObjectAnimator anim = ObjectAnimator.ofFloat(mPhotoView, "translationX", 0,-screen_w);
		anim.setDuration(500);
		anim.start();
	}
}
