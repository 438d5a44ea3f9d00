/*
 * Shows a menu list of record and about entries under a header switch that folds and unfolds the
 * list. Folding animates a negative top padding on the list, pushing its rows out of sight, while
 * an arrow in the switch rotates. Rows take a pressed look on touch down. Any finger lift inside
 * this view makes the adapter rebuild its rows, which drops that look. A tap on a row opens the
 * activity chosen by its position.
 */
package com.pridelor.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelor.R;
import com.pridelor.ui.AboutActivity;
import com.pridelor.ui.AssessRecordActivity;
import com.pridelor.ui.PawnRecordActivity;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 *
 *个人记录的listview
 */
public class RightMenuView extends LinearLayout{

	private ListView mRightMenuList;
	private RightMenuViewAdapter mAdapter;
	private View mMyRecordSW,mArrow;//我的记录开关键
	
	/**
	 * False while the list is open; startAnim flips it right after starting each animation.
	 */
	boolean isFolded;	
	public RightMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// These lookups repeat on every measure pass; the switch's second child is taken as the
		// arrow, and only the list is measured again here.
		mRightMenuList = (ListView) findViewById(R.id.lv_rightmenu);
		mMyRecordSW = findViewById(R.id.ac_menu_right_sw);
		mArrow=((ViewGroup)mMyRecordSW).getChildAt(1);
		measureChild(mRightMenuList, widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The adapter and switch listener are installed only on layout passes where the bounds
		// changed, and each such pass replaces the adapter with a new one.
		if(changed){
			mRightMenuList.setAdapter(mAdapter=new RightMenuViewAdapter());
			mMyRecordSW.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startAnim();
				}
			});
		}
	}
	/**
	 * 执行动画
	 */
	protected void startAnim() {
		// When isFolded is false, the top padding goes from 0 to minus the list height, which pushes
		// the rows up out of sight, and the arrow turns to -90. Otherwise the list reopens and the
		// arrow goes back to 0. For example, a 600 px list animates its padding from 0 to -600
		// over 300 ms.
		if(!isFolded) initAnim(0, mRightMenuList.getMeasuredHeight(),-90);
		else initAnim(mRightMenuList.getMeasuredHeight(), 0,0);
		isFolded=!isFolded;
	}

	/**
	 * 初始化动画
	 * @param startVal
	 * @param endVal
	 */
	private void initAnim(int startVal,int endVal,int rotation){
		// Animates an integer that the update listener writes, negated, into the list's top
		// padding while keeping the other three paddings.
		ValueAnimator anim=new ValueAnimator();
		anim.setIntValues(startVal,endVal);
		anim.setDuration(300);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value=(Integer) animation.getAnimatedValue();
				mRightMenuList.setPadding(mRightMenuList.getPaddingLeft(),-value, mRightMenuList.getPaddingRight(), mRightMenuList.getPaddingBottom());
			}
		});
		// The arrow turns from its current rotation to the target over 400 ms, so it finishes 100
		// ms after the padding animation.
		ObjectAnimator anim2=ObjectAnimator.ofFloat(mArrow, "rotation",  ViewHelper.getRotation(mArrow),rotation);
		anim2.setDuration(400);
		anim2.start();
		anim.start();
	}

	private class RightMenuViewAdapter extends BaseAdapter{
		/**
		 * Both icon arrays hold three entries and getView indexes them by position, so the title
		 * array must not hold more than three strings.
		 */
		private String[] titles=getResources().getStringArray(R.array.right_menu);
		private int[]normal_icons={R.drawable.write2,R.drawable.write3,R.drawable.write4};
		private int[]pressed_icons={R.drawable.blue02,R.drawable.blue03,R.drawable.blue04};
		
		@Override
		public int getCount() {
			return titles.length;
		}
		
		@Override
		public Object getItem(int position) {
			return titles[position];
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Every call inflates a fresh row and ignores convertView, so each rebuild draws rows
			// in their normal state; this is how a data change clears the pressed look.
			View view=LayoutInflater.from(getContext()).inflate(R.layout.ac_menu_left_item, null);
			TextView tv=(TextView) view.findViewById(R.id.tv_title);
			final ImageView iv=(ImageView) view.findViewById(R.id.iv_icon);
			tv.setText(titles[position]);
			iv.setImageResource(normal_icons[position]);
			// On touch down the row gets the pressed background and pressed icon; returning false
			// leaves the event unconsumed so the click listener below still fires.
			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundColor(Color.parseColor("#aa091324"));
						iv.setImageResource(pressed_icons[position]);
						break;

					default:
						break;
					}
					return false;
				}
			});
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Casts the context to Activity; position 0 opens pawn records, 1 assess
					// records, 2 the about page, and any other position does nothing.
					switch (position) { 
					case 0:
						((Activity)getContext()).startActivity(new Intent(getContext(),PawnRecordActivity.class));
						break;
					case 1:
						((Activity)getContext()).startActivity(new Intent(getContext(),AssessRecordActivity.class));
						break;
					case 2:
						((Activity)getContext()).startActivity(new Intent(getContext(),AboutActivity.class));
						break;
					}
				}
			});
			return view;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A finger lift anywhere in this view, including over the switch, rebuilds every row and
		// so removes the pressed look set on touch down; dispatch then goes on as usual.
		if(ev.getAction()==MotionEvent.ACTION_UP){
			mAdapter.notifyDataSetChanged();
		}
		return super.dispatchTouchEvent(ev);
	}
}
