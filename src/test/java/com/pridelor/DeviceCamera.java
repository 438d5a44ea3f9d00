/*
 * Robolectric shadows that make the camera behave like the device's. Opening fails while busy is
 * set. The parameters list fixed preview and picture sizes, and setParameters rejects values they
 * do not list. A taken picture is a real 640x480 JPEG, and startPreview records the camera in
 * previewing so AppHost can feed it frames built by frame. Encoder turns such frames into grey
 * JPEGs, and BusyRecorder makes MediaRecorder.start fail.
 */
package com.pridelor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaRecorder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The camera as the device has it: a picture taken is a real landscape JPEG, where Robolectric's
 * camera hands over an empty one; its widest preview (16:9) is no picture size (4:3), and it
 * refuses parameters it doesn't list. Needs native graphics.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
	/** The camera whose preview started last. */
	static Camera previewing;
	/** Another app holds the camera. */
	static boolean busy;

	@RealObject
	private Camera camera;

	@Implementation
	protected static Camera open() {
		if (busy) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		return ShadowCamera.open();
	}

	@Implementation
	protected Camera.Parameters getParameters() {
		Camera.Parameters parameters = super.getParameters();
		// Replaces the default size lists, so only these sizes count as supported; 1280x720 is a
		// preview size with no matching picture size.
		parameters.set("preview-size-values", "320x240,640x480,1280x720");
		parameters.set("picture-size-values", "320x240,640x480,800x600,1280x960");
		return parameters;
	}

	@Implementation
	protected void setParameters(Camera.Parameters parameters) {
		// Checks the focus mode and picture size against the supported lists; the preview size is
		// not checked.
		if (!parameters.getSupportedFocusModes().contains(parameters.getFocusMode())
				|| !parameters.getSupportedPictureSizes().contains(parameters.getPictureSize())) {
			throw new RuntimeException("setParameters failed");
		}
		super.setParameters(parameters);
	}

	@Implementation
	protected void startPreview() {
		super.startPreview();
		previewing = camera;
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		// Only the jpeg callback is called, at once and on the calling thread; shutter and raw are
		// ignored.
		jpeg.onPictureTaken(jpeg(640, 480, Color.rgb(200, 160, 40)), camera);
	}

	static byte[] jpeg(int width, int height, int color) {
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		return jpeg(picture);
	}

	private static byte[] jpeg(Bitmap picture) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/**
	 * A preview frame (NV21) of a white scene, with a QR code of the text in its middle unless the
	 * text is null.
	 */
	static byte[] frame(String text, int width, int height) throws WriterException {
		// NV21 layout: width*height luma bytes, then half as many interleaved chroma bytes. Luma
		// 255 is white and chroma 128 carries no colour, so the scene is plain white.
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, 0, width * height, (byte) 255);
		Arrays.fill(frame, width * height, frame.length, (byte) 128);
		if (text != null) {
			// The code takes two thirds of the shorter side and is centred. At 640x480 it is 320
			// square and starts at x 160, y 80. Dark modules set luma to 0, and the chroma stays
			// neutral.
			int side = Math.min(width, height) * 2 / 3;
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					if (code.get(x, y)) {
						frame[(y + (height - side) / 2) * width + x + (width - side) / 2] = 0;
					}
				}
			}
		}
		return frame;
	}

	/** A recorder that fails to start, as a device's does when its encoder is busy. */
	@Implements(MediaRecorder.class)
	public static class BusyRecorder extends ShadowMediaRecorder {
		@Implementation
		protected void start() {
			throw new RuntimeException("start failed.");
		}
	}

	/** The device's JPEG encoder for preview frames, which Robolectric leaves empty: it keeps the frame's brightness. */
	@Implements(YuvImage.class)
	public static class Encoder {
		@RealObject
		private YuvImage image;

		@Implementation
		protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) throws Exception {
			int[] pixels = new int[image.getWidth() * image.getHeight()];
			for (int i = 0; i < pixels.length; i++) {
				// Reads only the luma plane and ignores the rectangle and quality, so the whole
				// frame becomes a grey picture saved at quality 90.
				int luma = image.getYuvData()[i] & 0xff;
				pixels[i] = Color.rgb(luma, luma, luma);
			}
			stream.write(jpeg(Bitmap.createBitmap(pixels, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888)));
			return true;
		}
	}
}
