/*
 * Switches between two three-part panels with staggered slide-in and fly-out animations. The first
 * measure pass takes the two child groups and their first three children. Every layout pass then
 * records each part's home position as a tag. A show call makes one group visible and brings its
 * parts in from off screen: the top from the left, the center dropping from above, the bottom
 * rising from below. At the same time the other group's parts fly off up and to the right. When
 * that exit ends, the closed group is hidden and its parts are put back home, and a background
 * ImageView given through setBgView gets its image swapped.
 */
package com.pridelor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ab.view.chart.Point;
import com.pridelor.R;
import com.pridelor.tool.ScreenUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class MainAnimView extends RelativeLayout{
	/**
	 * Read once at construction; showAnim uses the height as the bottom part's starting Y and the
	 * width to push exit targets past the right edge.
	 */
	private int screen_w=ScreenUtils.getScreenWidth(getContext());
	private int screen_h=ScreenUtils.getScreenHeight(getContext());
	private ViewGroup mAssess,mPawn;//1原创鉴定 2典当/质押
	private View mAssessTop,mAssessCenter,mAssessBottom;//1顶部 2中间 3底部
	private View mPawnTop,mPawnCenter,mPawnBottom;//1顶部 2中间 3底部
	/**
	 * Limits the child lookup in onMeasure to the first pass; the layout must hold two ViewGroup
	 * children with at least three children each, or the casts and getChildAt calls fail.
	 */
	private boolean isMeasure;
	private View bgView;//背景
	/**
	 * The group passed to the latest showAnim call; the exit listener compares the closing group
	 * against it.
	 */
	private ViewGroup mShowView;//最后要显示的组
	public MainAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(!isMeasure){
			isMeasure=true;
			mAssess=(ViewGroup) getChildAt(0);
			mPawn=(ViewGroup) getChildAt(1);
			
			mAssessTop=mAssess.getChildAt(0);
			mAssessCenter=mAssess.getChildAt(1);
			mAssessBottom=mAssess.getChildAt(2);
			
			mPawnTop=mPawn.getChildAt(0);
			mPawnCenter=mPawn.getChildAt(1);
			mPawnBottom=mPawn.getChildAt(2);
		}
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Stores each child's laid-out X/Y as a Point tag. showAnim and replacePoint read these as
		// home positions, so a layout pass must run before any show call.
		setViewPoint(mAssessTop);
		setViewPoint(mAssessCenter);
		setViewPoint(mAssessBottom);
		
		setViewPoint(mPawnTop);
		setViewPoint(mPawnCenter);
		setViewPoint(mPawnBottom);
	}
	
	/**
	 * bgView must already have been set to an ImageView through setBgView, since the cast and
	 * image change run without a null check.
	 */
	public void showAssessView(){
		mAssess.setVisibility(View.VISIBLE);
		showAnim(mAssess, mPawn);
		((ImageView)bgView).setImageResource(R.drawable.bg);
	}
	
	/**
	 * Mirror of showAssessView: the pawn group enters, the assess group exits, and the second
	 * background image is shown.
	 */
	public void showPawnView(){
		mPawn.setVisibility(View.VISIBLE);
		showAnim(mPawn, mAssess);
		((ImageView)bgView).setImageResource(R.drawable.bg2);
	}
	
	/**
	 * The tag is replaced on every layout pass with the view's laid-out place, which animations and
	 * parking, moving it only by translation, leave alone.
	 */
	private void setViewPoint(View view){
		float x=view.getLeft();
		float y=view.getTop();
		Point point=new Point(x, y);
		view.setTag(point);
	}

	/**
	 * 设置背景
	 * @param view
	 */
	public void setBgView(View view) {
		bgView=view;
	}

	/**
	 * 背景切换动画
	 * @param isPawn
	 */
	private void showBgAnim(final boolean isPawn){
		if(bgView!=null){
			ObjectAnimator anim=ObjectAnimator.ofFloat(bgView, "alpha", 1,0);
			anim.setDuration(500);
			anim.start();
			anim.addListener(new AnimatorListenerAdapter(){
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					if(isPawn) ((ImageView)bgView).setImageResource(R.drawable.bg2);
					else ((ImageView)bgView).setImageResource(R.drawable.bg);
					ObjectAnimator anim=ObjectAnimator.ofFloat(bgView, "alpha", 0,1);
					anim.setDuration(500);
					anim.start();
				}
			});
		}
	}
	
	/**
	 * 动画主体
	 * @param showView
	 * @param closeView
	 */
	private void showAnim(final ViewGroup showView,final ViewGroup closeView){
		mShowView=showView;
		View showTop=showView.getChildAt(0);
		View showCenter=showView.getChildAt(1);
		View showBottom=showView.getChildAt(2);
		
		View closeTop=closeView.getChildAt(0);
		View closeCenter=closeView.getChildAt(1);
		View closeBottom=closeView.getChildAt(2);
		
		ObjectAnimator anim;
		AnimatorSet set;
		Point p;
		
		// The top part enters horizontally from one width past the left edge to its home X; the
		// overshoot carries it slightly past home before it settles.
		p= (Point)showTop.getTag();
		anim=ObjectAnimator.ofFloat(showTop, "X", -showTop.getMeasuredWidth(),p.getX());
		anim.setInterpolator(new OvershootInterpolator());
		anim.setDuration(700);
		anim.start();
		
		// Parked above the screen at once so it is not seen at its home place during its 400 ms
		// start delay.
		ViewHelper.setY(showCenter,-showCenter.getMeasuredHeight());
		p= (Point)showCenter.getTag();
		ObjectAnimator centerAnim=ObjectAnimator.ofFloat(showCenter,"Y",-showCenter.getMeasuredHeight(),p.getY());
       centerAnim.setInterpolator(new BounceInterpolator());
       centerAnim.setDuration(700);
       centerAnim.setStartDelay(400);
       centerAnim.start();
		
       // Parked above the screen during its 700 ms delay, but its animation starts at screen_h,
       // below the bottom edge, and rises to home Y; entries thus begin at 0, 400 and 700 ms and
       // all finish by 1400 ms.
       ViewHelper.setY(showBottom, -showBottom.getMeasuredHeight());
       p= (Point)showBottom.getTag();
       ObjectAnimator bottomAnim=ObjectAnimator.ofFloat(showBottom, "Y", screen_h,p.getY());
       bottomAnim.setInterpolator(new OvershootInterpolator());
       bottomAnim.setDuration(700);
       bottomAnim.setStartDelay(700);
       bottomAnim.start();
       
       // Each closing part moves from home to beyond the top right corner, X and Y together over
       // 700 ms; with screen_w 1080 and a 300 px wide part, X ends at 1380 and Y at minus the
       // part's height.
       p=(Point) closeTop.getTag(); 
       ObjectAnimator topExitX=ObjectAnimator.ofFloat(closeTop, "X", p.getX(),screen_w+closeTop.getMeasuredWidth());
       ObjectAnimator topExitY=ObjectAnimator.ofFloat(closeTop, "Y", p.getY(),-closeTop.getMeasuredHeight());
       set =new AnimatorSet();
       set.playTogether(topExitX,topExitY);
       set.setDuration(700);
       set.start();
       
       p=(Point) closeCenter.getTag();
       ObjectAnimator centerExitX=ObjectAnimator.ofFloat(closeCenter, "X", p.getX(),screen_w+closeCenter.getMeasuredWidth());
       ObjectAnimator centerExitY=ObjectAnimator.ofFloat(closeCenter, "Y", p.getY(),-closeCenter.getMeasuredHeight());
       AnimatorSet centerExitSet=new AnimatorSet();
       centerExitSet.playTogether(centerExitX,centerExitY);
       centerExitSet.setDuration(700);
       centerExitSet.start();
       
       p=(Point) closeBottom.getTag();
       ObjectAnimator bottomExitX=ObjectAnimator.ofFloat(closeBottom, "X", p.getX(),screen_w+closeBottom.getMeasuredWidth());
       ObjectAnimator bottomExitY=ObjectAnimator.ofFloat(closeBottom, "Y", p.getY(),-closeBottom.getMeasuredHeight());
       AnimatorSet bottomExitSet=new AnimatorSet();
       bottomExitSet.playTogether(bottomExitX,bottomExitY);
       bottomExitSet.setDuration(700);
       bottomExitSet.start();
       // All three exit sets start together and last 700 ms, so this one's end marks the end of
       // the whole exit. Hiding the group and restoring positions at that point gives the next
       // show its correct start points. A group shown again before then is not hidden.
       bottomExitSet.addListener(new AnimatorListenerAdapter() {
    	   public void onAnimationEnd(Animator animation) {
    		   if(closeView!=mShowView) closeView.setVisibility(View.INVISIBLE);
    		   replacePoint(closeView);
    	   }
	  });
	}

	/**
	 * Sets every child of the group back to its tagged home X and Y, so the next showAnim or exit
	 * starts from a known place; each child needs a Point tag, which onLayout sets on the first
	 * three.
	 */
	private void replacePoint(ViewGroup closeView){
		int count=closeView.getChildCount();
		for(int i=0;i<count;i++){
		View child=closeView.getChildAt(i);
		Point p=(Point) child.getTag();
		ViewHelper.setX(child, p.getX());
		ViewHelper.setY(child, p.getY());
		}
	}
}
