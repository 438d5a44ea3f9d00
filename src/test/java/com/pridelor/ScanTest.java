/*
 * Covers reaching the scan screen from home and how that screen treats camera frames. DeviceCamera
 * and its Encoder are installed as shadows. The frame test reads back the camera the scan screen
 * started previewing through DeviceCamera.previewing, and feeds it frames built by
 * DeviceCamera.frame.
 */
package com.pridelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pridelor.ui.MainActivity;
import com.pridelor.ui.ScanActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { DeviceCamera.class, DeviceCamera.Encoder.class })
public class ScanTest {

	@Test
	public void homeButtonsOpenTheScanScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Three seconds lets home's start-up work finish, as in HomeTest, before the bottom
		// buttons are clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Both bottom buttons must start ScanActivity.
		for (int button : new int[] { R.id.assess_bottom, R.id.pawn_bottom }) {
			main.findViewById(button).performClick();
			assertEquals(ScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aFrameHoldingAQrCodeStopsThePreviewABlankOneDoesNot() throws Exception {
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
		SurfaceView surface = (SurfaceView) scan.findViewById(R.id.surfaceview);
		// The fake surface holder never reports a surface by itself, so each registered callback
		// is told one exists; this starts preview with autofocus.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		Camera camera = DeviceCamera.previewing;
		ShadowCamera device = shadowOf(camera);
		assertTrue(device.isPreviewing());
		assertTrue(device.hasRequestedAutoFocus());
		// Frames are built at the camera's own preview size so the screen can read them.
		Camera.Size size = camera.getParameters().getPreviewSize();

		// A frame with no code is sent first and leaves the preview running.
		device.invokePreviewCallback(DeviceCamera.frame(null, size.width, size.height));
		assertTrue(device.isPreviewing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));// frames are read once every 10 s
		// Once the interval has passed, a frame holding a code is read and the preview stops.
		device.invokePreviewCallback(DeviceCamera.frame("pridelor:A42", size.width, size.height));
		assertFalse(device.isPreviewing());
	}
}
