/*
 * Drives the home screen's side menus under Robolectric. Each test starts from a fully set-up
 * MainActivity with the main looper advanced three seconds. It then clicks the menu toggles and
 * reads views, drawables and started intents through shadows. The left menu is checked for row
 * press feedback, section switching and web rows. The right menu is checked for the screens its
 * rows start, its fold animation, and closing when the same activity receives CLOSE_MENU.
 * Timing-dependent outcomes are asserted only after idle has advanced the paused looper's clock by
 * an explicit interval.
 */
package com.pridelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelor.ui.AboutActivity;
import com.pridelor.ui.AssessRecordActivity;
import com.pridelor.ui.MainActivity;
import com.pridelor.ui.PawnRecordActivity;
import com.pridelor.ui.WebViewActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Kept so the right-menu test can deliver newIntent to the same activity instance that setup
	 * built.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void openHome() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Three seconds of looper time lets start-up delayed work run before any click; StartTest
		// shows the assess panel only becomes visible after this interval.
		idle(3000);
	}

	@Test
	public void leftMenuSwitchesToPawnSectionAndCloses() {
		main.findViewById(R.id.left_menu_sw).performClick();
		// A zero-length idle runs only tasks already due, so the menu opened by the click is shown
		// before its rows are read.
		idle(0);
		ListView rows = (ListView) main.findViewById(R.id.lv_leftmenu);
		// The row list's parent is treated as the menu panel, and its isShown tells whether the
		// menu is open.
		View menu = (View) rows.getParent();
		assertTrue(menu.isShown());

		// Touches go to the panel rather than the row, so the panel's own touch handling must find
		// the row. Between down and up the second row shows the blue02 pressed icon; after the
		// release it shows write2 again.
		touch(menu, rows.getChildAt(1), MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.blue02, iconOf(rows.getChildAt(1)));
		touch(menu, rows.getChildAt(1), MotionEvent.ACTION_UP);
		// One second of animation time lets the menu close and the section switch complete.
		idle(1000);

		assertEquals(R.drawable.write2, iconOf(rows.getChildAt(1)));
		assertFalse(menu.isShown());
		assertEquals(main.getString(R.string.title_jrdd), text(R.id.tv_top_title));
		assertEquals(main.getString(R.string.title_jrdd), main.getCurrentTitle());
		assertEquals(View.VISIBLE, ((View) main.findViewById(R.id.pawn_top).getParent()).getVisibility());
		assertEquals(View.INVISIBLE, ((View) main.findViewById(R.id.assess_top).getParent()).getVisibility());
		// getCreatedFromResId gives the resource the background drawable was built from, so the
		// check is by resource id, not by pixels.
		assertEquals(R.drawable.bg2, shadowOf(((ImageView) main.findViewById(R.id.bg)).getDrawable()).getCreatedFromResId());

		// Switching to FR_ASSESS and straight back with no idle in between interrupts the first
		// switch. After 1.5 s of animation the pawn panel must still be visible and the assess
		// panel invisible.
		main.changeToFragment(MainActivity.FR_ASSESS, main.getString(R.string.title_jdpg));
		main.changeToFragment(MainActivity.FR_PAWN, main.getString(R.string.title_jrdd));// back before the pawn panel has left
		idle(1500);
		assertEquals(View.VISIBLE, ((View) main.findViewById(R.id.pawn_top).getParent()).getVisibility());
		assertEquals(View.INVISIBLE, ((View) main.findViewById(R.id.assess_top).getParent()).getVisibility());
	}

	@Test
	public void webRowOpensItsPage() {
		main.findViewById(R.id.left_menu_sw).performClick();
		idle(0);
		((ListView) main.findViewById(R.id.lv_leftmenu)).getChildAt(3).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(main.getResources().getStringArray(R.array.left_menu)[3], web.getStringExtra("title"));

		// Building WebViewActivity from the captured intent checks that its title extra reaches
		// the top title and its url extra is what the WebView loaded last.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		assertEquals(web.getStringExtra("title"), ((TextView) page.findViewById(R.id.tv_top_title)).getText().toString());
		assertEquals(web.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void rightMenuOpensRecordsAndAboutFoldsAndClosesOnReturn() {
		main.findViewById(R.id.right_menu_sw).performClick();
		idle(0);
		ListView rows = (ListView) main.findViewById(R.id.lv_rightmenu);
		assertTrue(rows.isShown());
		Class<?>[] screens = { PawnRecordActivity.class, AssessRecordActivity.class, AboutActivity.class };
		Intent started = null;
		// getNextStartedActivity consumes each intent, so the loop checks the three rows in order
		// and leaves started holding the AboutActivity intent.
		for (int i = 0; i < screens.length; i++) {
			rows.getChildAt(i).performClick();
			started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
		assertEquals(main.getString(R.string.text_gywm), ((TextView) about.findViewById(R.id.tv_top_title)).getText().toString());

		// Clicking ac_menu_right_sw and idling 500 ms folds the list: its top padding becomes
		// minus its measured height, and the toggle's second child turns to -90 degrees. For
		// example, a list measured 300 px tall ends with padding top -300. A second click restores
		// 0 padding and 0 rotation.
		ViewGroup fold = (ViewGroup) main.findViewById(R.id.ac_menu_right_sw);
		// Height is read before the first click, while the list is unfolded and its padding is
		// still 0.
		int height = rows.getMeasuredHeight();
		fold.performClick();
		idle(500);
		assertEquals(-height, rows.getPaddingTop());
		assertEquals(-90f, fold.getChildAt(1).getRotation(), 0.01f);
		fold.performClick();
		idle(500);
		assertEquals(0, rows.getPaddingTop());
		assertEquals(0f, fold.getChildAt(1).getRotation(), 0.01f);

		// A CLOSE_MENU intent, as sent by GoHomeView in ResultTest, must hide the right menu at
		// once, with no idle.
		controller.newIntent(new Intent(main, MainActivity.class).putExtra(MainActivity.CLOSE_MENU, true));
		assertFalse(rows.isShown());
	}

	/**
	 * Places the touch 5 px inside the row's top-left corner, in the parent's coordinates, by
	 * subtracting the two window locations. For example, a parent at (0,100) and a row at (0,180)
	 * give (5,85).
	 */
	private void touch(View parent, View row, int action) {
		int[] p = new int[2];
		int[] r = new int[2];
		parent.getLocationInWindow(p);
		row.getLocationInWindow(r);
		parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, r[0] - p[0] + 5, r[1] - p[1] + 5, 0));
	}

	/**
	 * Returns the resource id the row's iv_icon drawable was created from, so pressed and normal
	 * icons can be told apart.
	 */
	private int iconOf(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Advances the paused main looper by the given time and runs every task due by then, including
	 * delayed posts and animation frames.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
