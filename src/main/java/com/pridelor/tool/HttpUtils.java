/*
 * Sends a form-encoded POST on a fresh thread for each call and reports back through CallBack. A
 * 200 answer's body is read whole as UTF-8 and passed to onRequestComplete. Any other status goes
 * to onException with that code, and an IO failure goes to onException(-1). Both callbacks run on
 * that background thread, so a caller that touches views must hand the result to the main thread
 * itself.
 */
package com.pridelor.tool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Http 请求工具
 */
public class HttpUtils {
	public interface CallBack {
		void onRequestComplete(String result);

		/**
		 * @param num 服务器返回的状态码，网络错误时为 -1
		 */
		void onException(int num);
	}

	/**
	 * 在新线程里 POST params（表单内容，UTF-8），结果交给 callBack
	 */
	public static void doPostAsyn(final String urlStr, final String params, final CallBack callBack) {
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(urlStr).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					// params is sent byte for byte, so any form encoding of its fields is the
					// caller's job.
					out.write(params.getBytes("UTF-8"));
					out.close();
					int code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						callBack.onRequestComplete(read(conn.getInputStream()));
					} else {
						callBack.onException(code);
					}
				} catch (IOException e) {
					e.printStackTrace();
					callBack.onException(-1);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	private static String read(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = is.read(buf)) != -1) {
			baos.write(buf, 0, len);
		}
		is.close();
		return baos.toString("UTF-8");
	}
}
