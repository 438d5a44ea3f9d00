/*
 * Shows the page at the intent's url extra in a WebView with the title extra in tv_top_title above
 * it; a missing title leaves that view empty.
 */
package com.pridelor.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pridelor.R;

/**
 * 显示网页，标题和地址由 intent 的 title、url 给出
 */
public class WebViewActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_web_view);
		TextView title = (TextView) findViewById(R.id.tv_top_title);
		title.setText(getIntent().getStringExtra("title"));
		WebView webView = (WebView) findViewById(R.id.webview);
		// 链接在本页面中打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
