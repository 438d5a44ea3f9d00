/*
 * Stand-in for AndBase's com.ab.view.slidingmenu.SlidingMenu (AndBase is served by no registry),
 * with only the members this app calls. attachToActivity takes the activity's content into this
 * layout; the left (setMenu) and right (setSecondaryMenu) menus are screen width less the behind
 * offset wide and are shown over the content by showMenu / showSecondaryMenu and hidden again by
 * showContent. Touch modes, fading and sliding gestures are not rebuilt.
 */
package com.ab.view.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	private int mBehindOffset;
	private View mMenu;
	private View mSecondaryMenu;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** 2: a menu on each side; both menus are always allowed here. */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
	}

	public void setFadeDegree(float degree) {
	}

	/** Pixels of the content left showing beside an open menu. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
	}

	/** Moves the activity's content view into this layout, which takes its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored in this stub, unlike SlidingMenu, which uses it to choose whether
		// the whole window or only the content slides.
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = parent.getChildAt(0);
		parent.removeView(content);
		addView(content, 0);
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		mMenu = addMenu(view, Gravity.LEFT);
	}

	public void setSecondaryMenu(View view) {
		mSecondaryMenu = addMenu(view, Gravity.RIGHT);
	}

	private View addMenu(View view, int gravity) {
		int width = getResources().getDisplayMetrics().widthPixels - mBehindOffset;
		view.setVisibility(GONE);
		// an open menu takes the touches that fall on it, so they don't reach the content below
		view.setClickable(true);
		addView(view, new LayoutParams(width, LayoutParams.MATCH_PARENT, gravity));
		return view;
	}

	/**
	 * animate is ignored, so the menu appears at once; SlidingMenu slides it open when animate is
	 * true.
	 */
	public void showMenu(boolean animate) {
		mSecondaryMenu.setVisibility(GONE);
		mMenu.setVisibility(VISIBLE);
	}

	public void showSecondaryMenu() {
		mMenu.setVisibility(GONE);
		mSecondaryMenu.setVisibility(VISIBLE);
	}

	public void showContent() {
		mMenu.setVisibility(GONE);
		mSecondaryMenu.setVisibility(GONE);
	}
}
