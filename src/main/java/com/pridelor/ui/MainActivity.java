/*
 * Main screen: a MainAnimView switches between the assessment and pawn sections, and a SlidingMenu
 * carries a left menu and a right secondary menu. onCreate can play a splash exit animation, then
 * after 3000 ms shows the assessment view unless changeToFragment runs first, because that clears
 * every pending callback on mHandler. mTitle starts as the assessment title and follows
 * changeToFragment; getCurrentTitle hands it to other code. An intent with CLOSE_MENU slides back
 * to the content, and destroying the activity clears the file cache.
 */
package com.pridelor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ab.view.slidingmenu.SlidingMenu;
import com.pridelor.R;
import com.pridelor.tool.FileTool;
import com.pridelor.tool.ScreenUtils;
import com.pridelor.ui.view.LeftMenuView;
import com.pridelor.ui.view.MainAnimView;
import com.pridelor.ui.view.RightMenuView;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	public static final int FR_ASSESS = 0;
	public static final int FR_PAWN = 1;
	public static final String SHOWANIM = "show";
	public static final String CLOSE_MENU = "closemenu";

	private MainAnimView mAnimView;
	private LeftMenuView mLeftMenuView;
	private RightMenuView mRightMenuView;
	private View mLeftMenu;
	private View mRightMenu;

	private TextView mTitleView;

	private String mTitle;

	private SlidingMenu mMenu;

	/**
	 * Used only for the delayed start-up switch; changeToFragment clears it.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_main);
		// The animation plays only when the starting intent sets SHOWANIM to true.
		boolean isShow = getIntent().getBooleanExtra(SHOWANIM, false);
		if (isShow) {
			showLaunchAnim();
		}

		initView();
		addLeftAndRightMenu();

		// Shows the assessment view after 3000 ms, whether or not the launch animation ran, unless a
		// section is chosen before then.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mAnimView.showAssessView();
			}
		}, 3000);
		mTitle = getString(R.string.title_jdpg);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		boolean closeMenu = intent.getBooleanExtra(CLOSE_MENU, false);
		// Without the extra, a new intent leaves the menus as they are.
		if (closeMenu) {
			mMenu.showContent();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * 初始时动画播放
	 */
	private void showLaunchAnim() {
		// The overlay is made visible for the exit animation and hidden again when it ends.
		final View animView = findViewById(R.id.animview);
		animView.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.splash_exit_anim);
		animView.setAnimation(anim);
		anim.start();

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animView.setVisibility(View.GONE);
			}
		});
	}

	private void initView() {
		mAnimView = (MainAnimView) findViewById(R.id.mainanimview);
		mTitleView = (TextView) findViewById(R.id.tv_top_title);
		mLeftMenu = findViewById(R.id.left_menu_sw);
		mRightMenu = findViewById(R.id.right_menu_sw);
		View bg = findViewById(R.id.bg);
		mAnimView.setBgView(bg);
		mLeftMenu.setOnClickListener(this);
		mRightMenu.setOnClickListener(this);
	}

	private void addLeftAndRightMenu() {
		mLeftMenuView = (LeftMenuView) getLayoutInflater().inflate(
				R.layout.ac_menu_left, null);
		mRightMenuView = (RightMenuView) getLayoutInflater().inflate(
				R.layout.ac_menu_right, null);

		mMenu = new SlidingMenu(this);
		mMenu.setMode(2);
		mMenu.setTouchModeAbove(1);
		// The main content stays half the screen wide when a menu is open; e.g. a 1080 px wide
		// screen leaves a 540 px offset.
		mMenu.setBehindOffset(ScreenUtils.getScreenWidth(this) / 2);
		mMenu.setFadeDegree(0.35f);
		mMenu.attachToActivity(this, 1);
		mMenu.setMenu(mLeftMenuView);
		mMenu.setSecondaryMenu(mRightMenuView);
	}

	public void showMenu() {
		mMenu.showMenu(true);
	}

	public void showSecondaryMenu() {
		mMenu.showSecondaryMenu();
	}

	public void showContent() {
		mMenu.showContent();
	}

	public String getCurrentTitle() {
		return mTitle;
	}

	public void changeToFragment(int pos, String title) {
		// Updates the heading before switching, so getCurrentTitle reflects the choice at once.
		mTitle = title;
		mTitleView.setText(mTitle);
		// Cancels the start-up timer so it cannot switch back to assessment after a choice.
		mHandler.removeCallbacksAndMessages(null);
		if (pos == FR_ASSESS) {
			mAnimView.showAssessView();
		} else if (pos == FR_PAWN) {
			mAnimView.showPawnView();
		}
	}

	public void startTakePhotoActivity(Intent intent) {
		startActivity(intent);
	}

	public void startScanActivity() {
		startActivity(new Intent(this, ScanActivity.class));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_menu_sw:
			showMenu();
			break;
		case R.id.right_menu_sw:
			showSecondaryMenu();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the cache before the base class's teardown runs.
		FileTool.deleteCache();
		super.onDestroy();
	}

}
