/*
 * Uploads one or more files in turn to a single URL, sending one multipart POST per file over
 * HttpURLConnection. Progress is computed over the total size of all files and published to the UI
 * thread. The "Id" inside "result" of each 200 response's JSON is collected in order. The listener
 * must be set before execute(), because onPreExecute reads it first and onPostExecute later
 * receives the collected id list.
 */
package com.pridelor.tool.task;

import android.os.AsyncTask;
import android.util.Log;

import com.pridelor.tool.L;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadTask extends AsyncTask<Object, Integer, Void> {
	/**
	 * onError is called from doInBackground, so it runs on the worker thread, once per failing
	 * file, and onPostExecute is then not called. The other callbacks run on the UI thread.
	 */
	public interface OnUploadListener {
		public void onStartUpload();

		public void onProgressUpload(int progress);

		public void onPostExecute(Object result);

		public void onError();
	}

	/**
	 * The connection and output stream are shared fields that are overwritten for each file, so
	 * only one request is open at a time.
	 */
	HttpURLConnection connection = null;
	DataOutputStream outputStream = null;
	DataInputStream inputStream = null;
	String pathToOurFile;
	String urlServer;
	String lineEnd = "\r\n";
	String twoHyphens = "--";
	/**
	 * The same boundary must appear in the Content-Type header and in the body's delimiter lines.
	 */
	String boundary = "*****";
	List<String> mPathList;
	List<String> mResultList;
	OnUploadListener mListener;
	/**
	 * This is the denominator for progress, and it is fixed at construction. File.length() gives 0
	 * for a missing file.
	 */
	long totalSize;

	public FileUploadTask(String url, String photoPath) {
		pathToOurFile = photoPath;
		urlServer = url;
		totalSize = new File(photoPath).length();
		mPathList = new ArrayList<String>();
		mPathList.add(photoPath);
		mResultList = new ArrayList<String>();
	}
	
	public FileUploadTask(String url, List<String> photoPaths) {
		mPathList = photoPaths;
		urlServer = url;
		for (String path : mPathList) {
			// totalSize starts from the long default of 0, and every listed file's length is added
			// to it.
			totalSize += new File(path).length();
		}
		mResultList = new ArrayList<String>();
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null) {
			mListener.onStartUpload();
		}
	}
	
	@Override
	protected Void doInBackground(Object... params) {
		long startTime = System.currentTimeMillis();
		long uploaded = 0;
		// Each read from the file moves at most 20 KB into the request body.
		int maxBufferSize = 20 * 1024;
		for (String pathStr : mPathList) {
			String fileName = pathStr.substring(pathStr.lastIndexOf("/"), pathStr.length());
			FileInputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(new File(pathStr));
				URL url = new URL(urlServer);
				Log.i("doInBackground_try", urlServer);
				connection = (HttpURLConnection) url.openConnection();
				// Chunked mode sends the body in 256 KB chunks without a Content-Length, so the
				// size does not have to be known in advance.
				connection.setChunkedStreamingMode(256 * 1024);// 256K
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Charset", "UTF-8");
				connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + this.boundary);
				outputStream = new DataOutputStream(connection.getOutputStream());
				// The part header is a boundary line, then a disposition line naming the form
				// field "uploadedfile" and the file name, then a blank line before the raw bytes.
				outputStream.writeBytes(this.twoHyphens + this.boundary + this.lineEnd);
				outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + fileName + "\"" + this.lineEnd);
				outputStream.writeBytes(this.lineEnd);

				// available() gives the bytes still unread. For a 50,000-byte file, the reads are
				// 20480, 20480 and 9040 bytes. After that, available() is 0, a read of length 0
				// returns 0, and the loop ends.
				int bytesAvailable = fileInputStream.available();
				int bufferSize = Math.min(bytesAvailable, maxBufferSize);
				byte[] buffer = new byte[bufferSize];
				int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

				while (bytesRead > 0) {
					outputStream.write(buffer, 0, bufferSize);
					uploaded += bufferSize;
					// uploaded is never reset between files, so the percentage covers the whole
					// batch. With two files totalling 100,000 bytes, 40,960 bytes sent gives 40.
					int progress = (int) (uploaded * 100 / totalSize);
					publishProgress(progress);// 进度
					// 该方法会调用这个方法onProgressUpdate(Integer... progress)
					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				}

				// A CRLF ends the file data, and "--*****--" closes the multipart body.
				outputStream.writeBytes(this.lineEnd);
				outputStream
						.writeBytes(this.twoHyphens + this.boundary + this.twoHyphens + this.lineEnd);
				// The body is finished before the response is read, which closes it for good.
				outputStream.flush();
				outputStream.close();

				// Responses from the server (code and message)
				int serverResponseCode = connection.getResponseCode();
				String serverResponseMessage = connection.getResponseMessage();
				// For any status other than 200, nothing is added to mResultList and no error is
				// raised, so the list can hold fewer ids than there are paths.
				if (serverResponseCode == HttpURLConnection.HTTP_OK) {
					InputStream is = connection.getInputStream();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] b = new byte[20 * 1024]; //20k
					int len;
					while ((len = is.read(b)) != -1) {
						baos.write(b, 0, len);
					}
					String resultId = getResultId(baos.toString());
					mResultList.add(resultId);
					L.e("doInBackground_read:"
							+ (System.currentTimeMillis() - startTime));
					// A body that is not JSON yields an empty id above and then throws
					// JSONException here. The failure is handled by the catch below after the
					// empty id has already been stored.
					JSONObject mResultJson = new JSONObject(baos.toString());

					L.i("doInBackground_read_baos", baos.toString());
					L.e("doInBackground_read", mResultJson.toString());
				}

				Log.i("FileUploadTask", serverResponseCode + "-"
						+ serverResponseMessage);

				fileInputStream.close();

			} catch (Exception ex) {
				// The ids of the other files are not the whole upload, so they are not reported.
				cancel(false);
				if (mListener != null) {
					mListener.onError();
				}
				ex.printStackTrace();
			} finally {
				try {
					if (fileInputStream != null) fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Disconnecting after each file releases that file's connection before the next
				// iteration opens a new one.
				if (connection != null) connection.disconnect();
			}
		}
		
		return null;

	}

	/**
	 * 从服务器返回的JSON中取出result对象的Id.
	 */
	private String getResultId(String result) {
		// Stays empty when the body is not JSON or lacks "result" or "Id".
		String id = "";
		try {
			id = new JSONObject(result).getJSONObject("result").getString("Id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * 可以使用进度条 同doInBackground方法是异步的 任务进度实时更新
	 */
	@Override
	protected void onProgressUpdate(Integer... progress) {
		// publishProgress passes exactly one value, so progress[0] is the whole update.
		L.i("上传中:" + progress[0] + "%。。。");
		if (mListener != null) {
			mListener.onProgressUpload(progress[0]);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		if (mListener != null) {
			// The list is passed as an Object. It holds one id per file that got a 200 response,
			// in upload order.
			mListener.onPostExecute(mResultList);
		}
	}

	public void setUploadListener(OnUploadListener listener) {
		mListener = listener;
	}
}
