/*
 * Turns the server's JSON replies for the assess, pawn-submission and pawn-result requests into
 * result objects. Each parse method reads errcode first. A nonzero errcode posts errmsg as a toast
 * through the handler and returns null. Zero reads the nested "result" object. Toasts are posted
 * to mHandler, so they run on the handler's thread rather than the caller's. mContext serves both
 * the toasts and a string resource lookup.
 */
package com.pridelor.server;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.pridelor.R;
import com.pridelor.dome.AssessResultInfo;
import com.pridelor.dome.PawnResultInfo;
import com.pridelor.tool.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json 解析
 * 
 */
public class JsonParse {
	private Handler mHandler;
	private Context mContext;

	public JsonParse(Handler handler, Context context) {
		mHandler = handler;
		mContext = context;
	}

	/**
	 * 解析估值请求的返回结果
	 * 
	 * @param result
	 * @return
	 */
	public AssessResultInfo parseAssessResult(String result) {
		AssessResultInfo assessResult = null;

		JSONObject json;
		try {
			json = new JSONObject(result);
			// getInt throws when errcode is missing or not a number, which lands in the outer
			// catch: toast "返回数据无法解析" and return null.
			int errorcode = json.getInt("errcode");
			if (errorcode != 0) {// 请求失败
				String toastString = JSONUtils.getString(json, "errmsg",
						"无法获取错误信息");
				mHandler.post(new ToastRunnable(toastString));
			} else {// 请求成功
				JSONObject jsonResult = null;
				// A separate try, so that a reply without "result" gets its own toast and returns
				// null early.
				try {
					jsonResult = json.getJSONObject("result");
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.post(new ToastRunnable("无result"));
					return assessResult;
				}
				// The server's keys differ from the object's names: impawnPrice becomes the pawn
				// price and usedPrice becomes the resale price.
				String pawnPrice = JSONUtils.getString(jsonResult,
						"impawnPrice", "");
				String marketPrice = JSONUtils.getString(jsonResult,
						"marketPrice", "");
				String resalePrice = JSONUtils.getString(jsonResult,
						"usedPrice", "");
				String imageUrl = JSONUtils.getString(jsonResult, "imgurl", "");
				String htmlUrl = JSONUtils.getString(jsonResult, "htmlurl", "");
				String id = JSONUtils.getString(jsonResult, "id", "");

				// Constructor order is market, resale, pawn, then image URL, HTML URL, id.
				assessResult = new AssessResultInfo(marketPrice, resalePrice,
						pawnPrice, imageUrl, htmlUrl, id);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.post(new ToastRunnable("返回数据无法解析"));
		}

		return assessResult;
	}

	/**
	 * 解析质押----提交信息 返回的数据
	 * 
	 * @param result
	 * @return
	 */
	public PawnResultInfo parsePawnResult(String result) {
		// Unlike parseAssessResult, a JSON error here (bad text, missing "result" or "id") is only
		// printed, with no toast, and null is returned.
		PawnResultInfo pawnResult = null;

		JSONObject json;
		try {
			json = new JSONObject(result);

			int errorcode = json.getInt("errcode");
			if (errorcode != 0) {// 请求失败
				String toastString = JSONUtils.getString(json, "errmsg",
						"无法获取错误信息");
				mHandler.post(new ToastRunnable(toastString));
			} else {// 请求成功
				JSONObject jResult = json.getJSONObject("result");
				String id = jResult.getString("id");
				// An empty id counts as failure: it posts a toast and pawnResult stays null.
				if (!"".equals(id)) {
					pawnResult = new PawnResultInfo();
					pawnResult.setId(id);
				} else {
					mHandler.post(new ToastRunnable("result=null"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pawnResult;
	}

	/**
	 * 解析质押----调用接口得到的结果
	 * 
	 * @param result
	 * @return
	 */
	public String parseImpawnInfo(String result) {
		String pgResult = null;

		JSONObject json;
		try {
			json = new JSONObject(result);

			int errorcode = json.getInt("errcode");
			if (errorcode != 0) {// 请求失败
				String toastString = JSONUtils.getString(json, "errmsg",
						"无法获取错误信息");
				mHandler.post(new ToastRunnable(toastString));
			} else {// 请求成功
				JSONObject jResult = json.getJSONObject("result");
				pgResult = jResult.getString("pgresult");

				// An empty pgresult is replaced by the text_zwfk string resource. A successful
				// reply therefore yields non-null, and null means an error code or a JSON error.
				if ("".equals(pgResult)) {
					pgResult = mContext.getString(R.string.text_zwfk);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pgResult;
	}

	/**
	 * Inner, not static, so run can reach the outer mContext.
	 */
	public class ToastRunnable implements Runnable {
		private String toast;

		public ToastRunnable(String toast) {
			this.toast = toast;
		}

		@Override
		public void run() {
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}

	}
}
