/*
 * Static picture helpers: read the EXIF rotation of a file, rotate a bitmap or turn it upright,
 * decode a file scaled down to fit a box, and write bitmaps out as JPEG. The saving methods chain
 * together. saveImage picks a cache file name and calls the rotating save. The rotating save
 * rotates the bitmap and hands it to the plain save.
 */
package com.pridelor.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.pridelor.AuthenticateApplication;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class BitmapTool {

	/**
	 * 把图片保存成 jpg
	 */
	public static void saveMyBitmap(String path, Bitmap bitmap) {
		// Writes at quality 100 and overwrites any existing file. IO errors are printed and
		// swallowed, so the caller gets no sign of failure, and the stream is closed in every
		// case.
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 旋转 degree 度后保存，返回保存的路径
	 */
	public static String saveMyBitmap(int degree, String path, Bitmap bitmap) {
		saveMyBitmap(path, rotateBitmap(degree, bitmap));
		return path;
	}

	/**
	 * 保存到缓存目录的新文件里（供分享使用），返回路径
	 */
	public static String saveImage(Bitmap bitmap) {
		// The name comes from the millisecond clock, so two calls in the same millisecond write to
		// the same file.
		return saveMyBitmap(0, AuthenticateApplication.cacheFilePath + "/share_" + System.currentTimeMillis() + ".jpg", bitmap);
	}

	/**
	 * 读取图片 EXIF 中的旋转角度
	 */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Every other orientation, including a missing tag or a mirrored one, gives 0, and so does
		// a file that cannot be read.
		return 0;
	}

	/**
	 * 旋转图片
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		// Angle 0 hands back the same instance; any other angle yields a new bitmap and leaves the
		// original as it was.
		if (angle == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 横向的图片转成竖向
	 */
	public static Bitmap getVerticalBitmap(Bitmap bitmap) {
		// Only strictly landscape bitmaps are turned; square ones come back unchanged.
		return bitmap.getWidth() > bitmap.getHeight() ? rotateBitmap(90, bitmap) : bitmap;
	}

	/**
	 * 按 options（已读出尺寸）算出采样率，使图片不超过 width x height
	 */
	public static Bitmap getBitmapByPath(String path, BitmapFactory.Options options, int width, int height) {
		// options must already hold outWidth and outHeight from a bounds-only decode. The sample
		// size doubles until both sides fit. Example: a 4000x3000 file into 1080x1920 tries 1, 2,
		// then 4, and decodes at 1000x750.
		int sampleSize = 1;
		while (options.outWidth / sampleSize > width || options.outHeight / sampleSize > height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
