/*
 * Checks start-up. The launcher activity from the package's launch intent must hand over to
 * MainActivity and finish. Home must show its launch animation, then its appraisal panel after
 * three seconds. The application must create its folders and take one location fix when created,
 * and RecordInfo's JSON form must keep every field.
 */
package com.pridelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pridelor.dome.RecordInfo;
import com.pridelor.tool.LocationTool;
import com.pridelor.ui.MainActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@SuppressWarnings("unchecked")
	@Test
	public void launcherOpensHomeWithLaunchAnimationThenAppraisalPanel() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launcher class is read from the launch intent rather than named, so the test follows
		// whichever activity the manifest declares.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.pridelor");
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		Intent home = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Home is built from the very intent the launcher started.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.animview).getVisibility());
		assertEquals(context.getString(R.string.title_jdpg),
				((TextView) main.findViewById(R.id.tv_top_title)).getText().toString());
		// The assess panel starts INVISIBLE while animview shows, and becomes VISIBLE after three
		// seconds of looper time.
		View assess = (View) main.findViewById(R.id.assess_top).getParent();
		assertEquals(View.INVISIBLE, assess.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, assess.getVisibility());
	}

	@Test
	public void applicationMakesItsFoldersAndTakesOneLocationFix() {
		// The application creates the cache, persistence and screenshot folders by the time a test
		// runs.
		assertTrue(new File(AuthenticateApplication.cacheFilePath).isDirectory());
		assertTrue(new File(AuthenticateApplication.persistenceFilePath).isDirectory());
		assertTrue(new File(AuthenticateApplication.screenshotFilePath).isDirectory());

		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		// A simulated network fix, once the looper drains, must land in LocationTool's static
		// latitude and longitude.
		shadowOf(manager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(31.23, LocationTool.latitude, 1e-9);
		assertEquals(121.47, LocationTool.longitude, 1e-9);
	}

	@Test
	public void recordInfoSurvivesJsonRoundTrip() {
		RecordInfo info = new RecordInfo();
		info.setText1("品牌");
		info.setText2("系列");
		info.setValue1("欧米茄");
		// The value holds quotes, a backslash and a newline, so the round trip checks that toJson
		// escapes them and fromJson restores them.
		info.setValue2("海马 \"300\"\\\n二代");
		info.setMarketPrice("5000");
		info.setResalePrice("3500");
		info.setPawnPrice("2500");
		RecordInfo back = RecordInfo.fromJson(info.toJson());
		assertEquals("品牌", back.getText1());
		assertEquals("系列", back.getText2());
		assertEquals("欧米茄", back.getValue1());
		assertEquals("海马 \"300\"\\\n二代", back.getValue2());
		assertEquals("5000", back.getMarketPrice());
		assertEquals("3500", back.getResalePrice());
		assertEquals("2500", back.getPawnPrice());
	}
}
