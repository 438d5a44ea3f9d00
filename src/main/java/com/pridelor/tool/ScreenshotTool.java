package com.pridelor.tool;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.pridelor.R;

/**
 * 截图
 */
public class ScreenshotTool {

	/**
	 * 屏幕截图
	 */
	public static Bitmap screenshot(View view) {
		// The background is applied before capture so it appears in the bitmap, then cleared to
		// transparent.
		view.setBackgroundResource(R.drawable.bg);
		Bitmap bitmap;
		
		view.setDrawingCacheEnabled(true);
		// Returns a copy of the view's drawing cache, which is then released, so later redraws and
		// calls leave it alone. Each call also writes test.jpg on the SD card, overwriting the
		// previous file.
		bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		
		//保存图片
		BitmapTool.saveMyBitmap(SDCardUtils.getSDCardPath()+"/test.jpg",bitmap);
		
		view.setBackgroundColor(Color.TRANSPARENT);
		 
		return bitmap;
	}

}
