/*
 * Bridges calls from page script to the activity's Handler: each method wraps its arguments in a
 * message with a FormWebViewActivity code and posts it. The work then runs on the Handler's thread
 * rather than the caller's.
 */
package com.pridelor.tool;

import android.os.Handler;

import com.pridelor.ui.FormWebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview 的 js调用java时的接口
 */
public class WebViewCallBack {
	/**
	 * Each script call becomes a message with one of FormWebViewActivity's codes, which its Handler
	 * reads.
	 */
	private Handler mHandler;
	
	public WebViewCallBack(Handler handler) {
		mHandler = handler;
	}

	public void GotoSubmitData(String json) {
		L.i("WebViewCallBack_GotoSubmitData:------>"+ json);
		JSONObject data = null;
		try {
			data = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A missing "route" becomes an empty string, and a missing or non-object "data" leaves
		// formDataStr null in the message.
		String route = JSONUtils.getString(data, "route", "");
		JSONObject formData = JSONUtils.getJsonObject(data, "data");
		String formDataStr = null;
		if(formData!=null){
			formDataStr = formData.toString();
		}
		// The message object is a two-element array, with form data first and route second.
		mHandler.sendMessage(mHandler.obtainMessage(FormWebViewActivity.SET_JS_PARAM, new String[]{formDataStr,route}));
	}
	
	public void Alert(String message) {
		mHandler.sendMessage(mHandler.obtainMessage(FormWebViewActivity.ALERT, message));
	}
	
	public void showLoading() {
		mHandler.sendMessage(mHandler.obtainMessage(FormWebViewActivity.SHOWLOADING));
	}
	
	public void hideLoading() {
		mHandler.sendMessage(mHandler.obtainMessage(FormWebViewActivity.HIDELOADING));
	}
}
