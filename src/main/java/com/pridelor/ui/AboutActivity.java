/*
 * Shows the about screen and sets the shared top bar's title to the about text.
 */
package com.pridelor.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.pridelor.R;

public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_about);
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(R.string.text_gywm);
	}
}
