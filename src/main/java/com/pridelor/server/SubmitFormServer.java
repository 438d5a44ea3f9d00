package com.pridelor.server;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.pridelor.R;
import com.pridelor.dome.AssessResultInfo;
import com.pridelor.dome.PawnResultInfo;
import com.pridelor.tool.AlertLoadingDialogTool;
import com.pridelor.tool.HttpUtils;
import com.pridelor.tool.L;
import com.pridelor.tool.LocationTool;
import com.pridelor.tool.T;
import com.pridelor.ui.FormWebViewActivity;
import com.pridelor.ui.ToResultActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交信息到服务器
 * 
 */
public class SubmitFormServer {
	private String serverUrl;
	private Handler mHandler;
	private JsonParse mJsonParse;
	public Context mContext;

	public SubmitFormServer(Handler handler, Context context) {
		serverUrl = context.getResources().getString(R.string.serverUrl);
		mHandler = handler;
		mContext = context;
		mJsonParse = new JsonParse(mHandler, context);
	}

	/**
	 * 提交 估值、换购 信息到服务器
	 * 
	 * @param dataString
	 *            html5 返回的 json数据
	 * @param route
	 *            估值：evaluationInfo
	 */
	public void submitForm(String dataString, final String route,
			List<String> videoMediaId, List<String> imgMediaId) {
		String postString = getCmd(dataString, route, videoMediaId, imgMediaId);
		// Form-encoded, so "&", "+", "%" and "=" in the JSON reach the server unchanged.
		postString = "cmd=" + Uri.encode(postString);
		// Built only for the log line; the request posts postString to serverUrl.
		String url = serverUrl + "?" + postString;
		
		 L.i("SubmitFormServer_submitForm:----->" + url);

		try {
			HttpUtils.doPostAsyn(serverUrl, postString, new HttpUtils.CallBack() {

				@Override
				public void onRequestComplete(String result) {
					// "evaluationInfo" is sent to the handler as ASSESS_TO_RESULT with an
					// AssessResultInfo, and any other route as PAWN_TO_RESULT with a PawnResultInfo.
					// The object is null when parsing failed, so the handler must check it.
					if ("evaluationInfo".equals(route)) {
						AssessResultInfo resultInfo = mJsonParse
								.parseAssessResult(result);
						 
						mHandler.sendMessage(mHandler.obtainMessage(
								FormWebViewActivity.ASSESS_TO_RESULT,
								resultInfo));
					} else {
						PawnResultInfo resultInfo = mJsonParse
								.parsePawnResult(result);
						 
						mHandler.sendMessage(mHandler.obtainMessage(
								FormWebViewActivity.PAWN_TO_RESULT,
								resultInfo));
					}
					L.i("result---->" + result);
				}

				@Override
				public void onException(int num) {
					// Runs on the handler's thread so the loading dialog can be closed and the
					// failure shown there.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							AlertLoadingDialogTool.closeLoadingDialog();
							T.showShort(mContext, "请求失败");
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 组合json数据 类似如下
	 * 
	 * <pre>
	 * String postString = "cmd={\"route\":\"evaluationInfo\",";
	 * postString += "\"base\":{},";
	 * postString += "\"data\":{";
	 * postString += "\"name\":\"米家无线充电器\",";
	 * postString += "\"brand\":\"小米\",";
	 * postString += "\"category\":\"充电器/移动电源\",";
	 * postString += "\"model\":\"NS100M\"";
	 * postString += "}}";
	 * </pre>
	 * 
	 * @return
	 */
	private String getCmd(String dataString, String route,
			List<String> videoMediaId, List<String> imgMediaId) {
		// Produces {"route":…,"base":{},"data":{…}}, where data holds the fields of dataString
		// plus media, lon and lat. If dataString is not valid JSON, the catch leaves "data" out
		// entirely.
		JSONObject jsonObject = new JSONObject();
		JSONObject base = new JSONObject();
		try {
			jsonObject.put("route", route);
			jsonObject.put("base", base);

			JSONObject dataObject = new JSONObject(dataString);

			JSONArray media = new JSONArray();

			// Videos are added before images. For example, one video id and two image ids give a
			// media array of three entries, with the video first.
			if (videoMediaId != null) {
				for (String mediaId : videoMediaId) {
					JSONObject mediaObject = new JSONObject();
					mediaObject.put("mediatype", "vedio");
					mediaObject.put("mediaId", mediaId);
					media.put(mediaObject);
				}
			}
			if (imgMediaId != null) {
				for (String mediaId : imgMediaId) {
					JSONObject mediaObject = new JSONObject();
					mediaObject.put("mediatype", "img");
					mediaObject.put("mediaId", mediaId);
					media.put(mediaObject);
					L.e(mediaId);
				}
			}
			// The "media" key is left out when both lists are null or empty.
			if (media.length() != 0) {
				dataObject.put("media", media);
			}

			// Coordinates are the current LocationTool values at the moment the command is built.
			dataObject.put("lon", LocationTool.longitude);
			dataObject.put("lat", LocationTool.latitude);
			jsonObject.put("data", dataObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	/**
	 * 得到质押结果
	 * 
	 * @param id
	 *            添加质押后服务器返回的 id 必须传递
	 */
	public void getPawnResult(final String id) {
		// id must be the one the server returned after the pawn submission. The reply is delivered
		// as ToResultActivity.RESULT carrying the pgresult string.
		JSONObject jsonObject = new JSONObject();
		JSONObject base = new JSONObject();

		try {
			jsonObject.put("route", "getImpawnInfo");
			jsonObject.put("base", base);
			JSONObject data = new JSONObject();
			data.put("id", id);
			data.put("lon", LocationTool.longitude);
			data.put("lat", LocationTool.latitude);
			jsonObject.put("data", data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String postString = "cmd=" + Uri.encode(jsonObject.toString());
			HttpUtils.doPostAsyn(serverUrl, postString, new HttpUtils.CallBack() {

				@Override
				public void onRequestComplete(String result) {
					L.i("getPawnResult--->" + result);
					String data = mJsonParse.parseImpawnInfo(result);
					// Nothing is sent on a failed parse; network failures are ignored as well, so
					// the handler gets no message in either case.
					if (data != null) {
						mHandler.sendMessage(mHandler
								.obtainMessage(ToResultActivity.RESULT, data));
					}
				}

				@Override
				public void onException(int num) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
