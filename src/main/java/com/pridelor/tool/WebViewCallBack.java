package com.pridelor.tool;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview 的 js调用java时的接口
 */
public class WebViewCallBack {
	/**
	 * Each script call becomes a message with what codes 3, 5, 8 or 9, which the receiving Handler
	 * must use too.
	 */
	private Handler mHandler;
	
	public WebViewCallBack(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Script calls this by name, so renaming it changes what pages must invoke.
	 */
	public void GotoSubmitData(String json) {
		L.i("WebViewCallBack_GotoSubmitData:------>"+ json);
		JSONObject data = null;
		try {
			data = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String route = JSONUtils.getString(data, "route", "");
		JSONObject formData = JSONUtils.getJsonObject(data, "data");
		String formDataStr = null;
		if(formData!=null){
			formDataStr = formData.toString();
		}
		// The payload order is {data object as string or null, route}.
		mHandler.sendMessage(mHandler.obtainMessage(3, new String[]{formDataStr,route}));
	}
	
	public void Alert(String message) {
		mHandler.sendMessage(mHandler.obtainMessage(5, message));
	}
	
	public void showLoading() {
		mHandler.sendMessage(mHandler.obtainMessage(8));
	}
	
	public void hideLoading() {
		mHandler.sendMessage(mHandler.obtainMessage(9));
	}
}
