/*
 * Opens MainActivity with SHOWANIM set to true and finishes at once, so the splash screen never
 * stays in the back stack.
 */
package com.pridelor.ui;

import android.content.Intent;
import android.os.Bundle;

/**
 * 启动界面：打开带启动动画的主页
 */
public class SplashActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra(MainActivity.SHOWANIM, true);
		startActivity(intent);
		finish();
	}
}
