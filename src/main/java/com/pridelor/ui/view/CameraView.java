/*
 * Shows a live camera preview on its own surface and captures either a still photo or an MP4
 * recording, reporting through the nested CallBack. The surface lifecycle drives the camera:
 * surfaceCreated opens it and binds the holder, surfaceChanged applies sizes, focus and a
 * 90-degree rotation, and surfaceDestroyed releases it through stop(). A photo's JPEG bytes go to
 * one fixed file, then a scaled copy goes to a cache temp file whose path onResult already
 * received; onChangeData follows each finished write. setCallBack must run before takePhoto, which
 * calls the callback unchecked.
 */
package com.pridelor.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;

import com.pridelor.AuthenticateApplication;
import com.pridelor.R;
import com.pridelor.tool.BitmapTool;
import com.pridelor.tool.L;
import com.pridelor.tool.ScreenUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 自定义的SurfaceView，监听生命周期，抽离Camera逻辑
 */
@SuppressWarnings("deprecation")
public class CameraView extends SurfaceView implements Callback {
	/**
	 * Passed as the first argument of CallBack.onResult so the receiver knows whether the path is
	 * a scaled photo or a video thumbnail.
	 */
	public static final int TYPE_PHOTO = 0, TYPE_VIDEO = 1;
	/**
	 * Null while no camera is open; stop(), stopRecording and failed opens leave it null, and
	 * takePhoto, surfaceChanged and the preview restart check it before use.
	 */
	private Camera mCamera;
	private boolean isRecording;
	/**
	 * Non-null only between a successful startRecording and stop() or stopRecording; while set,
	 * startRecording refuses to begin another recording.
	 */
	private MediaRecorder mediarecorder;// 录制视频的类
	private CallBack mCallBack;
	private String videoFileName;
	private File rootFile;
	/**
	 * Receives the scaled photo. Its path is reported before capture, and savePhoto replaces it
	 * with a new temp file after each save so the next shot gets a fresh path.
	 */
	private File tempFile;
	/**
	 * Created once per view; every recording's thumbnail overwrites this same file.
	 */
	private String videoFirstImagePath;
	/**
	 * Chosen by initCamera and reused by startRecording as the video size, so a recording needs
	 * initCamera to have run at least once; before that it is null and the recording takes its
	 * failure path.
	 */
	private Size previewSize;
	private int mRequestedPreviewHeight;
	private int mRequestedPreviewWidth;
	/**
	 * Holds the full-size JPEG of the latest photo or saved frame; each save overwrites it before
	 * the scaled copy is made.
	 */
	private File firstPhotoFile;
	/**
	 * Blocks preview restarts between surfaceDestroyed and the next surfaceCreated.
	 */
	private boolean isSurfaceDestroyed;
	/**
	 * Set by initCamera; also sets the decode sample size in takePhoto.
	 */
	private Size picSize;
	/**
	 * Target resolution read from string resources and passed to BitmapTool when the scaled photo
	 * is made.
	 */
	private int mPicResolution_h,mPicResolution_w;

	public String getVideoFileName() {
		return videoFileName;
	}

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both temp files are made up front so their paths exist before the first capture; if a
		// creation throws, only the stack trace is printed and the fields assigned after it stay
		// null.
		rootFile = new File(AuthenticateApplication.cacheFilePath);
		try {
			tempFile = File.createTempFile("test_", ".jpg", rootFile);
			videoFirstImagePath = File.createTempFile("first_", ".jpg", rootFile).getAbsolutePath();
			firstPhotoFile = new File(AuthenticateApplication.persistenceFilePath+"/"+"root_photo.jpg");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Screen size in pixels is the target for choosing preview and picture sizes and for the
		// decode sample size.
		screen_h = ScreenUtils.getScreenHeight(getContext());
		screen_w = ScreenUtils.getScreenWidth(getContext());
		mPicResolution_h = Integer.parseInt(getResources().getString(R.string.pic_resolution_h));
		mPicResolution_w = Integer.parseInt(getResources().getString(R.string.pic_resolution_w));
	}

	private int screen_h, screen_w;

	public void setCallBack(CallBack callBack) {
		this.mCallBack = callBack;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Only a changed layout registers the surface callback and fixes the buffer size at screen
		// width plus status bar height by screen height.
		if (changed) {
			SurfaceHolder holder = getHolder();
			holder.addCallback(this);
			/**
			 * 为真实屏幕分辨率
			 */
			holder.setFixedSize(screen_w + ScreenUtils.getStatusHeight(getContext()), screen_h);// 设置分辨率
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("surface", "surfaceCreated");
		isSurfaceDestroyed = false;
		try {
			// Camera.open returns the first back-facing camera, or null if there is none, and
			// throws while the camera is held elsewhere; the exception is only printed.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i("surface", "surfaceChanged");
		this.mRequestedPreviewHeight = height;
		this.mRequestedPreviewWidth = width;
		// initCamera needs the camera opened in surfaceCreated, which fails while another app
		// holds it.
		if (mCamera != null)
			initCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("surface", "surfaceDestroyed");
		isSurfaceDestroyed = true;
		// Releasing here frees the camera for other apps and ends any recording that uses it.
		stop();
	}

	/**
	 * Needs an open camera; every call rebuilds the parameters from the camera's current ones and
	 * applies them in one setParameters call.
	 */
	private void initCamera() {
		Parameters params = mCamera.getParameters();
		List<Size> previewSizes = params.getSupportedPreviewSizes();
		Log.i("size", previewSizes.get(0).width + "-" + previewSizes.get(0).height);
		Log.i("size", previewSizes.get(previewSizes.size() - 1).width + "-" + previewSizes.get(previewSizes.size() - 1).height);
		previewSize = getOptimalPreviewSize(mRequestedPreviewWidth, mRequestedPreviewHeight, previewSizes);
		params.setPreviewSize(previewSize.width, previewSize.height);
		List<Size> supportedPictureSizes = params.getSupportedPictureSizes();
		picSize = supportedPictureSizes.get(0);
		// Camera sizes are landscape while the screen is portrait, so size width/height is
		// compared with screen height/width. On a 1080 by 1920 screen h_w is about 1.778:
		// 1920x1080 differs by near 0, 640x480 by about 0.444, so 1920x1080 is kept.
		float h_w = (float) (screen_h*1.0 / screen_w);
		// Starting value above any realistic difference, so the first size checked is taken.
		float ratio = 100;
		for (Size size : supportedPictureSizes) {
			float r = (float) (size.width * 1.0 / size.height);
			r = Math.abs(h_w - r);// 选宽高比最接近屏幕的
			if (r < ratio) {
				Log.i("for_picsize", size.width + "-" + size.height);
				ratio = r;
				picSize = size;
			}
		}
		// The size kept is whatever getOptimalPreviewSize picks from the whole list by screen
		// ratio and area, replacing the loop's choice.
		picSize = getOptimalPreviewSize(picSize.width, picSize.height, supportedPictureSizes);
		L.d("picsize:" + picSize.width + "-" + picSize.height);
		params.setPictureSize(picSize.width, picSize.height);
		List<String> supportedFocusModes = params.getSupportedFocusModes();
		// Continuous picture focus is set only if the device lists it; otherwise the default focus
		// mode stays.
		for (String s : supportedFocusModes) {
			if (s.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		params.setZoom(0);
		// setRotation marks the saved JPEG as turned 90 degrees, and setDisplayOrientation turns
		// the preview the same way for portrait.
		params.setRotation(90);// don't modify
		mCamera.setParameters(params);
		mCamera.setDisplayOrientation(90);
	}

	/**
	 * 获得图片并回调使用 同时 开启预览
	 */
	public void takePhoto() {
		// Without a camera (another app holds it) nothing is taken or reported.
		if (mCamera == null)
			return;
		// A consumer may have deleted the temp file, so it is recreated before its path is handed
		// out.
		if (!tempFile.exists()) {
			try {
				tempFile = File.createTempFile("test_", ".jpg", rootFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The path is reported before the picture exists; savePhoto fills the file later and
		// onChangeData signals it.
		mCallBack.onResult(TYPE_PHOTO, tempFile.getAbsolutePath());
		// Only the JPEG callback is given; the preview stops after takePicture, which is why it is
		// restarted below.
		mCamera.takePicture(null, null, new PictureCallback() {
					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						try {
							BitmapFactory.Options options = new BitmapFactory.Options();
							// ARGB_4444 uses two bytes per pixel instead of four, halving the
							// memory of the decoded bitmap.
							options.inPreferredConfig = Bitmap.Config.ARGB_4444;
							options.inPurgeable = true;
							options.inInputShareable = true;
							// Example: a 4000-pixel-wide picture on a 1920-pixel-high screen gives
							// 2, so each side is halved; a picture narrower than the screen height
							// gives 0, which the decoder treats as 1.
							int s = picSize.width / screen_h;// 缩放了后 图片和屏幕看上去一样大
							options.inSampleSize = s;
							Bitmap bit = BitmapFactory.decodeByteArray(data, 0, data.length, options);
							mCallBack.onTakePhoto(bit);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (mCallBack != null) {
							savePhoto(data);
							// The preview is restarted on the UI thread, where stop() runs too, and
							// skipped once the surface or the camera is gone.
							post(new Runnable() {
								public void run() {
									if(!isSurfaceDestroyed && mCamera != null){
									mCamera.startPreview();
									}
								};
							});
						}
					}
				});
	}

	/**
	 * 重新预览
	 */
	public void startPreview() {
		// Does nothing while the surface is destroyed, since there is no display to bind.
		if(!isSurfaceDestroyed){
			// Releases the current camera and reopens it, so the parameters are reapplied from
			// scratch. While another app holds the camera there is none, and the next call tries
			// again.
			stop();
			try {
				mCamera = Camera.open();
				mCamera.setPreviewDisplay(this.getHolder());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mCamera == null)
				return;
			initCamera();
			mCamera.startPreview();
		}
	}

	/**
	 * 开始录像
	 */
	public boolean startRecording() {
		// Only one recording at a time. If the camera can't be opened or the recorder fails to
		// prepare or start, the recorder is released and the preview started again.
		if (mediarecorder == null) {
			// Releases the preview camera so a fresh one can be opened and handed to the recorder.
			stop();
			mediarecorder = new MediaRecorder();
			try {
				mCamera = Camera.open();
				// The fresh camera gets no initCamera call, so only focus and rotation are set
				// here; the video size still comes from previewSize.
				Camera.Parameters parameters = mCamera.getParameters();
				// Continuous video focus is set only if the device lists it.
				if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				parameters.setRotation(90);// don't modify
				mCamera.setParameters(parameters);
				mCamera.setDisplayOrientation(90);
				// The camera must be unlocked before the recorder can take it.
				mCamera.unlock();
				mediarecorder.setCamera(mCamera);
				mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 设置视频来源
				mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);// 设置视频格式
				mediarecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);// 设置视频编码
				mediarecorder.setVideoSize(previewSize.width, previewSize.height);// 设置视频尺寸
				mediarecorder.setVideoFrameRate(50);// 设置帧率
				// 3 * 1024 * 1024 is 3,145,728 bits per second.
				mediarecorder.setVideoEncodingBitRate(3 * 1024 * 1024);// 设置码率。高帧率(FPS)结合高码率，才能防止丢帧。码率（ Bit Rate, BPS ）是指视频文件在单位时间内使用的数据流量，也叫数据流量或编码率，在相同的分辨率下，码率越大，清晰度/分辨率也就越大。
				mediarecorder.setPreviewDisplay(getHolder().getSurface());
				videoFileName = newFileName();// 保存路径
				mediarecorder.setOutputFile(videoFileName);
				mediarecorder.prepare();
				mediarecorder.start();
			} catch (Exception e) {
				e.printStackTrace();
				// The recorder is nulled before startPreview, whose stop() call would otherwise
				// stop a released recorder.
				mediarecorder.release();
				mediarecorder = null;
				startPreview();
				return false;
			}
			isRecording = true;
			return true;
		}
		// Already recording: nothing changes.
		return false;
	}

	public void stop() {
		// The recorder is stopped before the camera it uses is released.
		if (mediarecorder != null) {
			mediarecorder.stop();
			mediarecorder.release();
			mediarecorder = null;
		}
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * 停止录像
	 */
	@SuppressWarnings("deprecation")
	public void stopRecording() {
		// The thumbnail path is reported first, even when no recording is active; onChangeData
		// comes after the thumbnail is written.
		if (mCallBack != null)
			mCallBack.onResult(TYPE_VIDEO, videoFirstImagePath);
		if (mediarecorder != null) {
			mediarecorder.setOnErrorListener(null);
			mediarecorder.stop();
			mediarecorder.release();
			// The camera is released without restarting the preview; a later startPreview reopens
			// it.
			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
			mediarecorder = null;
			// Runs after the recorder is released, so the finished video file is read.
			saveFirstImage();

		}
	}

	/**
	 * Creates an empty, uniquely named .mp4 in the persistence folder for the recorder to fill;
	 * returns null if creation throws.
	 */
	public String newFileName() {
		String absolutePath = null;
		try {
			absolutePath = File.createTempFile("/mov_", ".mp4", new File(AuthenticateApplication.persistenceFilePath)).getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return absolutePath;
	}

	
	/**
	 * Converts one preview frame to JPEG through YuvImage, which accepts only NV21 and YUY2 data,
	 * and saves it like a photo.
	 */
	private Camera.PreviewCallback mSaveFrameCallback = new PreviewCallback() {

		@Override
		public void onPreviewFrame( byte[] data, Camera camera) {
			// One-shot: each time saveNextFrame is set, only the next frame is converted to JPEG at
			// quality 100 and saved.
			if(saveNextFrame){
				saveNextFrame=false;
				Camera.Parameters param= camera.getParameters();
				  Size size= param.getPreviewSize();
				YuvImage image=new YuvImage(data,param.getPreviewFormat(),size.width,size.height,null);
				ByteArrayOutputStream os=new ByteArrayOutputStream();
				image.compressToJpeg(new Rect( 0, 0, size.width, size.height ),100,os);
				byte [] data1=os.toByteArray();
				savePhoto(data1);
			}
		}
	};
	/**
	 * Set to true by a caller to request one frame; the preview callback clears it.
	 */
	public boolean saveNextFrame;

	// 根据byte数组，生成文件(用在拍照)
	private String savePhoto(byte[] data) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(firstPhotoFile);
			fos.write(data);
			fos.flush();
			saveZoomBitmap();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				// Runs in finally, after the scaled copy was written, so the path already reported
				// keeps its photo and the next capture gets a new file, even when writing failed.
				tempFile = File.createTempFile("test_", ".jpg", rootFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "-1";
	}

	private void saveZoomBitmap() {
		try {
			InputStream is = new FileInputStream(firstPhotoFile);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This pass only reads the image dimensions into options without allocating pixels;
			// BitmapTool uses them to scale toward the resource resolution.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			Bitmap btp = BitmapTool.getBitmapByPath(firstPhotoFile.getAbsolutePath(), options, mPicResolution_w, mPicResolution_h);
			btp = BitmapTool.getVerticalBitmap(btp);
			FileOutputStream out = new FileOutputStream(tempFile);
			btp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			btp.recycle();
			System.gc();
			// Reached only when every step above succeeded; any exception, including a null bitmap
			// from BitmapTool, is printed and skips the notification.
			if (mCallBack != null) {
				mCallBack.onChangeData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveFirstImage() {
		// MINI_KIND asks for a small thumbnail; when it is null nothing is written, yet
		// onChangeData is still called.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoFileName, MediaStore.Images.Thumbnails.MINI_KIND);
		if (bitmap != null) {
			BitmapTool.saveMyBitmap(videoFirstImagePath, bitmap);
		}
		if (mCallBack != null) {
			mCallBack.onChangeData();
		}
	}

	/**
	 * 选出宽高比最接近屏幕高宽比的尺寸，比例相同时取面积最接近屏幕的
	 */
	private Size getOptimalPreviewSize(int width, int height, List<Size> sizes) {
		// Example on a 1080 by 1920 screen: target ratio about 1.778, area 2,073,600. 1280x720 and
		// 1920x1080 both differ from the ratio by 0; 1920x1080 replaces 1280x720 on that tie
		// because its area difference is 0 against 1,152,000. Ties use a 1e-6 tolerance; an empty
		// list throws at get(0).
		float targetRatio = (float) screen_h / screen_w;
		long targetArea = screen_h * screen_w;
		Size optimalSize = sizes.get(0);
		float minRatioDiff = Float.MAX_VALUE;
		long minAreaDiff = Long.MAX_VALUE;
		for (Size size : sizes) {
			float ratioDiff = Math.abs((float) size.width / size.height - targetRatio);
			long areaDiff = Math.abs(size.width * size.height - targetArea);
			if (ratioDiff < minRatioDiff || (Math.abs(ratioDiff - minRatioDiff) < 1e-6 && areaDiff < minAreaDiff)) {
				minRatioDiff = ratioDiff;
				minAreaDiff = areaDiff;
				optimalSize = size;
			}
		}
		return optimalSize;
	}

	/**
	 * onResult gets a path before its file is written, onChangeData follows a finished write, and
	 * onTakePhoto receives the downsampled decoded photo.
	 */
	public interface CallBack {
		public void onResult(int type, String path);

		public void onChangeData();

		public void onTakePhoto(Bitmap bit);
	}
}
