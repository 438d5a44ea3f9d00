/*
 * Exercises the assessment result screen's save, share, go-to-pawn and go-home actions. open
 * builds ResultActivity from an intent carrying an AssessResultInfo, a title_jdpg title and one
 * image path, then drains the main looper. Each test clicks a control and reads the latest toast
 * or the started intent. Native graphics mode makes screenshots real bitmaps, so saved and shared
 * files can be decoded and compared.
 */
package com.pridelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridelor.dome.AssessResultInfo;
import com.pridelor.tool.ScreenshotTool;
import com.pridelor.ui.FormWebViewActivity;
import com.pridelor.ui.MainActivity;
import com.pridelor.ui.ResultActivity;
import com.pridelor.ui.view.GoHomeView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultTest {
	private final String item = RuntimeEnvironment.getApplication().getString(R.string.item_sb);

	private ResultActivity open() {
		// The info carries prices 8000, 5600 and 4000, one brand row, and item_sb as its type;
		// goesOnToThePawnFormForTheSameItem expects that type forwarded.
		AssessResultInfo info = new AssessResultInfo("8000", "5600", "4000", "", "", "A1");
		info.setKeys(Arrays.asList("品牌"));
		info.setValues(Arrays.asList("欧米茄"));
		info.setType(item);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
				.putExtra(ResultActivity.INTENT_INFO, info)
				.putExtra(FormWebViewActivity.TITLE, RuntimeEnvironment.getApplication().getString(R.string.title_jdpg))
				.putStringArrayListExtra(FormWebViewActivity.IMAGE_PATHS, new ArrayList<String>(Arrays.asList("/p.jpg")));
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
		// Draining the looper runs work posted during setup before any button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	@Test
	public void saveKeepsTheScreenshotOnceAndShareSendsIt() {
		// Save needs mounted external storage. withoutACardSaveSaysSo keeps the default state and
		// gets the no-card toast instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ResultActivity result = open();
		result.findViewById(R.id.result_save).performClick();
		// The first save's toast is the prefix followed by the saved file's path, so the text
		// after the prefix is decoded to prove a real image was written.
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast.startsWith("截图已保存至：" + AuthenticateApplication.screenshotFilePath));
		assertTrue(BitmapFactory.decodeFile(toast.substring("截图已保存至：".length())).getWidth() > 0);
		// A second save gives a different toast with no path, showing the screenshot is saved only
		// once.
		result.findViewById(R.id.result_save).performClick();
		assertEquals("截图已保存", ShadowToast.getTextOfLatestToast());

		result.findViewById(R.id.result_share).performClick();
		// Share starts a chooser wrapping an ACTION_SEND whose text contains share_url and whose
		// stream points at a decodable image file.
		Intent chooser = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(result.getString(R.string.share_url)));
		Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(BitmapFactory.decodeFile(picture.getPath()).getWidth() > 0);

		View screenshot = result.findViewById(R.id.screenshot);
		Bitmap taken = ScreenshotTool.screenshot(screenshot);
		// The copy records the first screenshot's pixels before the text on screen changes.
		Bitmap asTaken = taken.copy(taken.getConfig(), false);
		((TextView) result.findViewById(R.id.ass_result_line1)).setText("改过");
		ScreenshotTool.screenshot(screenshot);
		// A later screenshot must not draw into the bitmap an earlier call returned.
		assertTrue(taken.sameAs(asTaken));// a later screenshot leaves the one taken alone
	}

	@Test
	public void withoutACardSaveSaysSo() {
		open().findViewById(R.id.result_save).performClick();
		assertEquals("未发现储存卡", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void goesOnToThePawnFormForTheSameItem() {
		ResultActivity result = open();
		// button_to_pawn passes on the same type and image paths, under the title_jrdd title.
		result.findViewById(R.id.button_to_pawn).performClick();
		Intent form = shadowOf(result).getNextStartedActivity();
		assertEquals(FormWebViewActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(result.getString(R.string.title_jrdd), form.getStringExtra(FormWebViewActivity.TITLE));
		assertEquals(item, form.getStringExtra(FormWebViewActivity.TYPE));
		assertEquals(Arrays.asList("/p.jpg"), form.getStringArrayListExtra(FormWebViewActivity.IMAGE_PATHS));
	}

	@Test
	public void goHomeReturnsToTheHomeWithItsMenusClosed() {
		ResultActivity result = open();
		// GoHomeView is found as the last child of the layout root, so it must stay the top-most
		// child there.
		ViewGroup screen = (ViewGroup) ((ViewGroup) result.findViewById(android.R.id.content)).getChildAt(0);
		GoHomeView goHome = (GoHomeView) screen.getChildAt(screen.getChildCount() - 1);
		goHome.performClick();
		Intent home = shadowOf(result).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Go home sends CLOSE_MENU true, which HomeTest shows closes the menu, and finishes the
		// result screen.
		assertTrue(home.getBooleanExtra(MainActivity.CLOSE_MENU, false));
		assertTrue(result.isFinishing());
	}
}
