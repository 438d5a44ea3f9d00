/*
 * Wraps a camera preview SurfaceView, a square viewfinder and a top bar, and scans preview frames
 * for barcodes. The camera is opened and started when the surface is created and released when it
 * is destroyed. At most one frame every ten seconds is converted from YUV through JPEG to a Bitmap
 * and its pixels handed to ZXing's MultiFormatReader, and a non-empty result stops the preview.
 * After the first autofocus callback, a self-reposting task on the activity's handler retriggers
 * autofocus every 1.5 s. The viewfinder's size and place come from the top bar's measured size.
 */
package com.pridelor.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pridelor.tool.L;
import com.pridelor.ui.ScanActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class ScanView extends RelativeLayout{

	private SurfaceView mSurfaceView;
	private View mFindView,mTop;
	private Camera mCamera;
	private SurfaceHolder mHolder;
	private boolean isMeasure;
	private Handler mHandler;
	private SurfaceHolder.Callback mCallback=new SurfaceHolder.Callback() {
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if(mCamera!=null){
				// The preview is stopped and the frame callback cleared before release so no frame
				// reaches a released camera; nulling mCamera makes the focus loop skip its calls.
				mCamera.stopPreview();
				mHolder.removeCallback(mCallback);
				mCamera.setPreviewCallback(null);
				mCamera.release();
				mCamera=null;
			}
		}
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// Camera.open() opens the first back-facing camera and a rotation of 90 turns the
				// preview upright in portrait; an exception at any step is caught and ignored, so
				// the steps after it are skipped.
				mCamera=Camera.open();
				mCamera.setDisplayOrientation(90);
				mCamera.setPreviewDisplay(mHolder);
				mCamera.setPreviewCallback(mPreviewCallback);
				initCamera(mCamera.getParameters());
				mCamera.startPreview();
				mCamera.autoFocus(mAutoFocusCallback);
			} catch (Exception e) {}
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
	};
	/**
	 * canScan gates frame decoding; frameCount counts decoded frames and is only logged.
	 */
	boolean canScan=true;
	int frameCount;
	private Camera.PreviewCallback mPreviewCallback=new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters params=camera.getParameters();
			// The flag is cleared here and set again by a post 10 s later on the activity's
			// handler, so frames arriving in between are dropped after reading the parameters.
			if(canScan){
				L.i(""+ ++frameCount);
				canScan=false;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						canScan=true;
					}
				}, 10000);
				int format = params.getPreviewFormat();
				Camera.Size previewSize = params.getPreviewSize();
				int w = previewSize.width;
				int h = previewSize.height;
				// The whole frame at the current preview size is compressed to JPEG at quality 90
				// and decoded into a Bitmap so its ARGB pixels can go to ZXing.
				YuvImage yuvImg = new YuvImage(data, format, w, h, null);
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				yuvImg.compressToJpeg(new Rect(0, 0, w, h), 90, outputStream);
				byte[] out = outputStream.toByteArray();
				Bitmap bitmap = BitmapFactory.decodeByteArray(out, 0, out.length);
				String text = decodeBitmap(bitmap);
				 if(!TextUtils.isEmpty(text)){
					 camera.stopPreview();
				 }
			}
		}
	};
	private Camera.AutoFocusCallback mAutoFocusCallback=new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			//自动聚焦 会调一次
			L.i("focus:"+success);
			// Runs once for the first focus result; the posted task reposts itself every 1.5 s,
			// cancelling and restarting autofocus with no callback, and keeps running after
			// release, when it only reposts.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mHandler.postDelayed(this, 1500);
					if(mCamera!=null){
						mCamera.cancelAutoFocus();
						mCamera.autoFocus(null);
					}
				}
			}, 1500);
		}
	}; 
	
	public ScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be a ScanActivity; timed tasks run on that activity's handler.
		mHandler=((ScanActivity)context).getHandler();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(!isMeasure){
			mSurfaceView=(SurfaceView) getChildAt(0);
			mFindView=getChildAt(1);
			mTop=((ViewGroup)getChildAt(2)).getChildAt(0);
			mHolder=mSurfaceView.getHolder();
			mHolder.addCallback(mCallback);
		}
		// The viewfinder side is the top child's height divided by 1.47, e.g. 588 px gives 400 px;
		// the new params are set before measureChildren so the square size applies in this same
		// pass.
		int w=(int) (mTop.getMeasuredHeight()/1.47);
		mFindView.setLayoutParams(new LayoutParams(w, w));
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Centres the viewfinder across the top child and around its vertical middle, then moves
		// it 48 px down; with a 1080x588 top child and a 400 px finder, left is 340 and top is 294
		// - 200 + 48 = 142.
		int left=mTop.getMeasuredWidth()/2-mFindView.getMeasuredWidth()/2;
		int top=mTop.getMeasuredHeight()/2-mFindView.getMeasuredWidth()/2+48;
		mFindView.layout(left, top, left+mFindView.getMeasuredWidth(), top+mFindView.getMeasuredHeight());
	}
	
	/**
	 * 初始化相机参数
	 * 
	 * @param param
	 */
	private void initCamera(Camera.Parameters param) {
		// Whichever end of the supported size list is wider is chosen, so the largest size wins
		// whether the list is sorted up or down; continuous-picture focus is set only when
		// supported.
		param.setRotation(90);
		List<Camera.Size> supportedPictureSizes = param.getSupportedPictureSizes();
		Camera.Size size;
		if (supportedPictureSizes.get(0).width > supportedPictureSizes.get(
				supportedPictureSizes.size() - 1).width) {
			size = supportedPictureSizes.get(0);
		} else {
			size = supportedPictureSizes.get(supportedPictureSizes.size() - 1);
		}
		param.setPictureSize(size.width, size.height);

		// 图片自动聚焦
		List<String> supportedFocusModes = param.getSupportedFocusModes();
		if (supportedFocusModes
				.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		if (mCamera != null) {
			mCamera.setParameters(param);
		}
	}
	
	// 识别二维码
	private static String decodeBitmap(Bitmap code) {
		// Copies the pixels row by row with a stride of width into an array of width*height ints.
		int width = code.getWidth();
		int height = code.getHeight();
		int[] pixels = new int[width * height];
		code.getPixels(pixels, 0, width, 0, 0, width, height);
		return decode(pixels, width, height);
	}
	
	// 识别二维码
	private static String decode(int[] pixels, int width, int height) {
		// Returns the decoded text, or null when no code is found or it fails the checksum or
		// format checks.
		String contents = null;
		RGBLuminanceSource rgbLuminanceSource = new RGBLuminanceSource(width,
				height, pixels);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
				rgbLuminanceSource));
		Reader reader = new MultiFormatReader();
		Result result;
		try {
			result = reader.decode(binaryBitmap);
			contents = result.getText();
		} catch (NotFoundException e1) {
		} catch (ChecksumException e) {
		} catch (FormatException e) {}
		return contents;
	}
}
