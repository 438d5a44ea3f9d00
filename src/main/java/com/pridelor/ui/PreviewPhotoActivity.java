/*
 * Shows the photo at the path extra full screen, rotated by the degree
 * BitmapTool.readPictureDegree gives, or by 90 when the bitmap is wider than tall; tapping it
 * closes the screen. The bitmap is recycled on destroy.
 */
package com.pridelor.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pridelor.R;
import com.pridelor.tool.BitmapTool;

public class PreviewPhotoActivity extends BaseActivity {

	public static final String PHOTO_PATH = "path";

	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_previewphoto);

		ImageView iv = (ImageView) findViewById(R.id.iv_preview);
		String path = getIntent().getStringExtra(PHOTO_PATH);
		mBitmap = BitmapFactory.decodeFile(path);
		
		// If decoding fails, the image stays empty and gets no tap handler.
		if (mBitmap != null) {
			int r = BitmapTool.readPictureDegree(path);
			// A landscape bitmap overrides the read degree: e.g. 4000 x 3000 is turned 90 whatever
			// readPictureDegree returned.
			if(mBitmap.getWidth() > mBitmap.getHeight()){
				r = 90;
			}
			mBitmap = BitmapTool.rotateBitmap(r, mBitmap);
			iv.setImageBitmap(mBitmap);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBitmap != null) {
			mBitmap.recycle();
		}
		mBitmap = null;
		System.gc();
	}

}
