/*
 * Drives TakePhotoActivity with DeviceCamera installed as a camera shadow. open mounts external
 * storage, starts the screen with a title extra and idles two seconds. Tests pick a kind, take
 * photos and videos with the shared capture button, remove and preview photos, and press ok to
 * read the form intent. Photos and videos are real files, checked by decoding or existence. The
 * recording_time string is read as seconds, and recording waits are derived from it.
 * DeviceCamera.busy and BusyRecorder simulate a held camera and a recorder that fails to start.
 */
package com.pridelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.pridelor.ui.FormWebViewActivity;
import com.pridelor.ui.PreviewPhotoActivity;
import com.pridelor.ui.TakePhotoActivity;
import com.pridelor.ui.view.SelectClassView;
import com.pridelor.ui.view.ShowPhotoView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceCamera.class)
public class TakePhotoTest {
	/**
	 * Set by open, or directly by the no-card test, and used by every helper.
	 */
	private TakePhotoActivity screen;

	private void open(int title) {
		// Without a mounted card the screen toasts and finishes during setup, as
		// withoutACardTheScreenSaysSoAndCloses shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakePhotoActivity.class)
				.putExtra(TakePhotoActivity.TITLE, RuntimeEnvironment.getApplication().getString(title));
		screen = Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();
		// Two seconds of looper time lets start-up work run before the first click.
		idle(2000);
	}

	@Test
	public void photographedKindGoesToTheFormWithARealPicture() {
		open(R.string.title_jdpg);
		SelectClassView kinds = (SelectClassView) screen.findViewById(R.id.selectclassview);
		// The selector's first child is its control row, and child 2 moves on to the next kind,
		// item_jdc.
		ViewGroup row = (ViewGroup) kinds.getChildAt(0);
		row.getChildAt(2).performClick();// next
		idle(500);
		assertEquals(screen.getString(R.string.item_jdc), kinds.getType());
		ViewGroup items = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.BounceHorizontalScrollView)).getChildAt(0);
		items.getChildAt(3).performClick();// the third kind, after the left filler
		idle(500);
		// Picking a kind directly also sets getType. A title_jdpg screen shows the font drawable,
		// where a title_jrdd one shows font2.
		assertEquals(screen.getString(R.string.item_bs), kinds.getType());
		assertEquals(R.drawable.font, resourceOf(R.id.iv_selectclassview_font));

		takePhoto();
		// After the photo, text_selected_item shows title_item3 for item_bs.
		assertEquals(R.drawable.title_item3, resourceOf(R.id.text_selected_item));
		screen.findViewById(R.id.button_ok).performClick();
		Intent form = shadowOf(screen).getNextStartedActivity();
		assertEquals(FormWebViewActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(screen.getString(R.string.title_jdpg), form.getStringExtra(FormWebViewActivity.TITLE));
		assertEquals(screen.getString(R.string.item_bs), form.getStringExtra(FormWebViewActivity.TYPE));
		// Exactly one photo path is sent, and the file decodes taller than wide. With no recording
		// made, the video extra is absent.
		List<String> photos = form.getStringArrayListExtra(FormWebViewActivity.IMAGE_PATHS);
		assertEquals(1, photos.size());
		Bitmap photo = BitmapFactory.decodeFile(photos.get(0));
		assertTrue(photo.getHeight() > photo.getWidth());// the landscape shot is saved upright
		assertNull(form.getStringExtra(FormWebViewActivity.VIDEO_PATHS));
	}

	@Test
	public void okWithNothingTakenAsksForAPhoto() {
		open(R.string.title_jrdd);
		assertEquals(R.drawable.font2, resourceOf(R.id.iv_selectclassview_font));
		screen.findViewById(R.id.button_ok).performClick();
		assertEquals(screen.getString(R.string.text_must_take), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void removedPhotoLeavesTheList() {
		open(R.string.title_jdpg);
		takePhoto();
		takePhoto();
		ShowPhotoView photos = (ShowPhotoView) screen.findViewById(R.id.showphotoview);
		View window = screen.getWindow().getDecorView();// resized, as in split screen
		// Shrinking the window by 20 px with exact specs forces a fresh layout. The photo view
		// must keep its child count and both photos through it.
		int width = window.getWidth() - 20;
		window.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(window.getHeight(), MeasureSpec.EXACTLY));
		window.layout(0, 0, width, window.getHeight());
		idle(100);
		assertEquals(2, photos.getChildCount());// the row and its one filler
		String second = photos.getDataList().get(1);
		// Removing the first gallery item's photo drops it from getDataList, and the second photo
		// moves to index 0.
		gallery().getChildAt(0).findViewById(R.id.remove).performClick();
		assertEquals(1, photos.getDataList().size());
		assertEquals(second, photos.getDataList().get(0));
	}

	@Test
	public void previewShowsThePhotoAndClosesOnATap() {
		open(R.string.title_jdpg);
		takePhoto();
		Gallery gallery = gallery();
		// Clicking gallery item 0 starts PreviewPhotoActivity. The preview built from that intent
		// shows the photo upright and finishes on a tap.
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		Intent preview = shadowOf(screen).getNextStartedActivity();
		assertEquals(PreviewPhotoActivity.class.getName(), preview.getComponent().getClassName());

		PreviewPhotoActivity shown = Robolectric.buildActivity(PreviewPhotoActivity.class, preview).setup().get();
		ImageView picture = (ImageView) shown.findViewById(R.id.iv_preview);
		Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		assertTrue(bitmap.getHeight() > bitmap.getWidth());
		picture.performClick();
		assertTrue(shown.isFinishing());
	}

	@Test
	public void recordingStopsByItselfAndTheFormGetsTheVideo() {
		open(R.string.title_jrdd);
		// button_change_camera switches the capture button to video; 500 ms lets the switch finish
		// before recording starts.
		screen.findViewById(R.id.button_change_camera).performClick();
		idle(500);
		screen.findViewById(R.id.button_video_or_picture).performClick();
		idle(0);
		// While recording, the timer text is visible and the capture button shows stop.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.timertextview).getVisibility());
		assertEquals(R.drawable.stop, resourceOf(R.id.button_video_or_picture));
		// Waiting the recording time plus 500 ms lets the recording stop by itself. If
		// recording_time were 10, the wait would be 10,500 ms, and the button returns to luzhi.
		idle(Integer.parseInt(screen.getString(R.string.recording_time)) * 1000 + 500);
		assertEquals(R.drawable.luzhi, resourceOf(R.id.button_video_or_picture));

		screen.findViewById(R.id.button_ok).performClick();
		Intent form = shadowOf(screen).getNextStartedActivity();
		// The video path extra names an existing file under persistenceFilePath.
		String video = form.getStringExtra(FormWebViewActivity.VIDEO_PATHS);
		assertTrue(new File(video).isFile());
		assertTrue(video.startsWith(AuthenticateApplication.persistenceFilePath));
	}

	@Test
	public void switchingToPhotosWhileRecordingDropsTheVideo() {
		open(R.string.title_jrdd);
		screen.findViewById(R.id.button_change_camera).performClick();
		idle(500);
		screen.findViewById(R.id.button_video_or_picture).performClick();
		idle(1000);
		// Switching to photos one second into recording drops the video. After the full recording
		// time has passed, one photo is taken, and the form gets one image and no video path.
		screen.findViewById(R.id.button_change_camera).performClick();
		idle(Integer.parseInt(screen.getString(R.string.recording_time)) * 1000 + 500);
		takePhoto();
		screen.findViewById(R.id.button_ok).performClick();
		Intent form = shadowOf(screen).getNextStartedActivity();
		assertNull(form.getStringExtra(FormWebViewActivity.VIDEO_PATHS));
		assertEquals(1, form.getStringArrayListExtra(FormWebViewActivity.IMAGE_PATHS).size());
	}

	@Test
	public void aRecordingStartedWithinASecondOfTheLastRunsItsFullTime() {
		open(R.string.title_jrdd);
		View mode = screen.findViewById(R.id.button_change_camera);
		View record = screen.findViewById(R.id.button_video_or_picture);
		mode.performClick();
		idle(500);
		record.performClick();
		// The first recording is stopped by hand after 1.5 s, and the mode goes to photo and back
		// within 200 ms. The second recording therefore starts well within a second, and half a
		// second before its full time it must still show stop.
		idle(1500);
		record.performClick();// stop
		mode.performClick();
		idle(100);
		mode.performClick();// back to video, the button usable again
		idle(100);
		record.performClick();
		idle(Integer.parseInt(screen.getString(R.string.recording_time)) * 1000 - 500);
		assertEquals(R.drawable.stop, resourceOf(R.id.button_video_or_picture));
	}

	@Test
	@Config(shadows = DeviceCamera.BusyRecorder.class)
	public void aRecorderThatFailsToStartLeavesThePreviewRunning() {
		open(R.string.title_jrdd);
		screen.findViewById(R.id.button_change_camera).performClick();
		idle(500);
		screen.findViewById(R.id.button_video_or_picture).performClick();
		idle(0);
		assertEquals(R.drawable.luzhi, resourceOf(R.id.button_video_or_picture));
		assertTrue(shadowOf(DeviceCamera.previewing).isPreviewing());
	}

	@Test
	public void withTheCameraHeldElsewhereNothingIsTakenUntilItIsFree() {
		// busy is a static flag on the shadow, so finally clears it even on failure to keep later
		// tests unaffected.
		DeviceCamera.busy = true;
		try {
			open(R.string.title_jdpg);
			SurfaceView preview = (SurfaceView) screen.findViewById(R.id.cmaeraview);
			// Surface callbacks are fired by hand so the screen tries to open the camera while it
			// is held. Neither a photo nor a recording results.
			for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(preview.getHolder());
				callback.surfaceChanged(preview.getHolder(), 0, preview.getWidth(), preview.getHeight());
			}
			takePhoto();
			assertEquals(0, ((ShowPhotoView) screen.findViewById(R.id.showphotoview)).getDataList().size());
			screen.findViewById(R.id.button_change_camera).performClick();
			idle(500);
			screen.findViewById(R.id.button_video_or_picture).performClick();
			assertEquals(R.drawable.luzhi, resourceOf(R.id.button_video_or_picture));
		} finally {
			DeviceCamera.busy = false;
		}
		// After the flag clears, toggling back to photo mode opens the camera again, and the next
		// photo reaches the list.
		screen.findViewById(R.id.button_change_camera).performClick();
		idle(500);
		takePhoto();
		assertEquals(1, ((ShowPhotoView) screen.findViewById(R.id.showphotoview)).getDataList().size());
	}

	@Test
	public void withoutACardTheScreenSaysSoAndCloses() {
		// No storage state is set, so the screen toasts the no-card message and finishes during
		// setup.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakePhotoActivity.class)
				.putExtra(TakePhotoActivity.TITLE, "x");
		screen = Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();
		assertEquals("未发现储存卡，无法使用拍照功能", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	/**
	 * In photo mode the click takes a picture, and 1.5 s lets it be saved and added to the list.
	 * In video mode the same click starts or stops recording.
	 */
	private void takePhoto() {
		screen.findViewById(R.id.button_video_or_picture).performClick();
		idle(1500);
	}

	/**
	 * The gallery is the second child of the photo view's first child, its row.
	 */
	private Gallery gallery() {
		ShowPhotoView photos = (ShowPhotoView) screen.findViewById(R.id.showphotoview);
		return (Gallery) ((ViewGroup) photos.getChildAt(0)).getChildAt(1);
	}

	/**
	 * Returns the resource id an ImageView's drawable was created from, so button states are
	 * compared by resource.
	 */
	private int resourceOf(int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Advances the paused main looper by the given time, running every task due by then.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
