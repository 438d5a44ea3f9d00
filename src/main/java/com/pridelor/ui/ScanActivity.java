/*
 * Screen that only inflates ac_scan; the Handler is created along with the activity on the main
 * thread, so work posted through getHandler runs on that thread.
 */
package com.pridelor.ui;

import android.os.Bundle;
import android.os.Handler;

import com.pridelor.R;

/**
 * 扫码界面，扫描由 ScanView 完成
 */
public class ScanActivity extends BaseActivity {
	/**
	 * ScanView 在布局加载时就要用到，所以在创建界面时生成
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_scan);
	}

	public Handler getHandler() {
		return mHandler;
	}
}
