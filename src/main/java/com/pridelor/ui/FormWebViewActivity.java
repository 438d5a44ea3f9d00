/*
 * Loads an HTML form from the app's asset folder into a WebView, picked by the title and item type
 * passed in, and submits what the page sends back. The page calls into a WebViewCallBack
 * registered as "jsObj" that holds mHandler, so each step runs as a handler case on the thread
 * that created the activity. SET_JS_PARAM stores the form string and route and shows a loading
 * dialog. The pawn title then uploads the video or images (UPLOAD_START, the upload listener, then
 * PAWN_SUBMIT_START) before calling SubmitFormServer, while other titles submit at once.
 * ASSESS_TO_RESULT and PAWN_TO_RESULT close the dialog, fill in a result info, open the matching
 * result screen and finish this one.
 */
package com.pridelor.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pridelor.AuthenticateApplication;
import com.pridelor.R;
import com.pridelor.dome.AssessResultInfo;
import com.pridelor.dome.PawnResultInfo;
import com.pridelor.server.SubmitFormServer;
import com.pridelor.tool.AlertLoadingDialogTool;
import com.pridelor.tool.L;
import com.pridelor.tool.T;
import com.pridelor.tool.VisibleRowTool;
import com.pridelor.tool.WebViewCallBack;
import com.pridelor.tool.task.CopyFileTask;
import com.pridelor.tool.task.FileUploadTask;

import java.util.List;
import java.util.Map;

public class FormWebViewActivity extends BaseActivity {
	/**
	 * Message codes for mHandler; the String constants below are the intent extra keys read in
	 * initData.
	 */
	public static final int UPLOAD_START = 0;
	public static final int ASSESS_SUBMIT_START = 1;
	public static final int PAWN_SUBMIT_START = 2;
	public static final int SET_JS_PARAM = 3;
	public static final int ALERT = 5;
	public static final int ASSESS_TO_RESULT = 6;
	public static final int PAWN_TO_RESULT = 7;
	public static final int SHOWLOADING = 8;
	public static final int HIDELOADING = 9;
	public static final String IMAGE_PATHS = "imge_url";
	public static final String TITLE = "title";
	public static final String URL = "url";
	public static final String VIDEO_PATHS = "vedio_url";
	public static final String TYPE = "type";

	private WebView mWebView;

	private SubmitFormServer mServer;

	private String mTitle;
	private String mType;
	private String mUrl;
	private String mVideoNativePath;
	private List<String> mImageNativePaths;
	/**
	 * Form data sent by the page with SET_JS_PARAM; it is reused for the submit and again when the
	 * result info's keys and values are built.
	 */
	private String mHtml5Param;
	private String mRoute;

	/**
	 * Base URL of every form page; isFormPage also uses it to decide which links stay in the
	 * WebView.
	 */
	private String assets = "file:///android_asset/html/estimation/";

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_START:// 上传文件
				FileUploadTask task = null;
				// A video wins over images: when both are given, only the video is uploaded.
				if (mVideoNativePath != null) {
					task = new FileUploadTask(getString(R.string.uploadUrl),
							mVideoNativePath);
				} else if (mImageNativePaths != null
						&& mImageNativePaths.size() != 0) {
					task = new FileUploadTask(getString(R.string.uploadUrl),
							mImageNativePaths);
				}
				// With no video and no images, no task starts, so no PAWN_SUBMIT_START follows.
				if (task != null) {
					task.setUploadListener(mUploadListener);
					task.execute();
				}
				break;
			case ASSESS_SUBMIT_START:
				mServer.submitForm(mHtml5Param, mRoute, null, null);
				break;
			case PAWN_SUBMIT_START:
				// The upload result is taken to be the list of media ids the server returned.
				List<String> mediaIds = (List<String>) msg.obj;
				List<String> videoMediaIds = null;
				List<String> imgMediaIds = null;

				// The returned ids are the video's when a video was uploaded (UPLOAD_START sends it
				// in place of the images), and the images' otherwise.
				if (mVideoNativePath == null) {
					imgMediaIds = mediaIds;
				} else {
					videoMediaIds = mediaIds;
				}
				mServer.submitForm(mHtml5Param, mRoute, videoMediaIds, imgMediaIds);
				break;
			case SET_JS_PARAM:
				// This dialog closes only on ASSESS_TO_RESULT, PAWN_TO_RESULT or HIDELOADING.
				AlertLoadingDialogTool.showLoadingDialog(FormWebViewActivity.this , "数据提交中，请耐心等待");
				String[] objs = (String[]) msg.obj;
				mHtml5Param = objs[0];
				mRoute = objs[1];

				if (isPawn()) {
					// handleMessage is called directly rather than queued, so the next step runs
					// within this same case, after mHtml5Param and mRoute are set.
					this.handleMessage(this.obtainMessage(UPLOAD_START));
				} else {
					this.handleMessage(this.obtainMessage(ASSESS_SUBMIT_START));
				}
				break;
			case ALERT:
				T.showLong(FormWebViewActivity.this, msg.obj.toString());
				break;
			case ASSESS_TO_RESULT:
				AlertLoadingDialogTool.closeLoadingDialog();
				// With a null result the dialog is still closed and the form stays on screen.
				if (msg.obj != null) {
					startAssessResult(msg.obj);
				}
				break;
			case PAWN_TO_RESULT:
				AlertLoadingDialogTool.closeLoadingDialog();
				if (msg.obj != null) {
					startPawnResult(msg.obj);
				}
				break;
			case SHOWLOADING:
				AlertLoadingDialogTool.showLoadingDialog(FormWebViewActivity.this , "加载中");
				break;
			case HIDELOADING:
				AlertLoadingDialogTool.closeLoadingDialog();	
				break;
			}
		}
	};

	/**
	 * Only onPostExecute and onError act; the start and progress callbacks are left empty.
	 */
	private FileUploadTask.OnUploadListener mUploadListener = new FileUploadTask.OnUploadListener() {

		@Override
		public void onStartUpload() {

		}

		@Override
		public void onProgressUpload(int progress) {

		}

		@Override
		public void onPostExecute(Object result) {
			// Hands the upload's result to PAWN_SUBMIT_START, which turns it into video or image
			// ids.
			mHandler.sendMessage(mHandler.obtainMessage(PAWN_SUBMIT_START,
					result));
		}

		@Override
		public void onError() {
			// Runs on the upload's thread. The task then reports no result, so nothing is submitted.
			mHandler.sendMessage(mHandler.obtainMessage(ALERT, "上传失败"));
			mHandler.sendEmptyMessage(HIDELOADING);
		}
	};

	/**
	 * Starts a CopyFileTask that copies the first image to a new file named by the current time in
	 * milliseconds under the persistence folder, and returns that target path once the task has
	 * been started. With no image list it copies nothing and returns "".
	 */
	private String getPath() {
		String path = "";
		if (mImageNativePaths != null) {
			path = AuthenticateApplication.persistenceFilePath + "/"
					+ System.currentTimeMillis() + ".jpg";
			new CopyFileTask(mImageNativePaths.get(0), path).execute();
		}

		return path;
	}

	private void startAssessResult(Object result) {
		// Reuses the incoming intent, so every extra this screen received goes along to
		// ResultActivity with the added info.
		Intent intent = getIntent();
		intent.setClass(this, ResultActivity.class);
		AssessResultInfo info = (AssessResultInfo) result;
		// VisibleRowTool.getData is called with false here and with true in startPawnResult.
		Map<String, List<String>> map = VisibleRowTool.getData(this,
				mHtml5Param, mType, false);
		info.setKeys(map.get(VisibleRowTool.KEYS));
		info.setValues(map.get(VisibleRowTool.VALUES));
		info.setType(mType);
		info.setPath(getPath());
		intent.putExtra(ResultActivity.INTENT_INFO, info);
		setImagePathToIntent(intent);
		startActivity(intent);
		// Finishing removes the form from the back stack, so Back from the result does not return
		// to it.
		finish();
	}

	private void setImagePathToIntent(Intent intent) {
		if (mImageNativePaths != null) {
			intent.putExtra(ResultActivity.INTENT_IMG, mImageNativePaths.get(0));
		}
	}

	private void startPawnResult(Object result) {
		// Unlike startAssessResult, a fresh intent is built, so only the info and the image path
		// are passed on.
		Intent intent = new Intent(this, PawnResultActivity.class);
		PawnResultInfo info = (PawnResultInfo) result;
		Map<String, List<String>> map = VisibleRowTool.getData(this,
				mHtml5Param, mType, true);
		info.setKeys(map.get(VisibleRowTool.KEYS));
		info.setValues(map.get(VisibleRowTool.VALUES));
		info.setType(mType);
		info.setPath(getPath());

		intent.putExtra(PawnResultActivity.INTENT_INFO, info);
		setImagePathToIntent(intent);

		startActivity(intent);
		finish();
	}

	/**
	 * True only when the title equals the title_jrdd string; any other title, title_jdpg included,
	 * gives false and takes the assessment path.
	 */
	private boolean isPawn() {
		boolean pawn = false;
		if (mTitle.equals(getString(R.string.title_jrdd))) {
			pawn = true;
		} else if (mTitle.equals(getString(R.string.title_jdpg))) {
			pawn = false;
		}

		return pawn;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_form_webview);

		// Must run before setTitle and loadUrl, which read mType and mTitle.
		initData();

		setTitle();

		mWebView = (WebView) findViewById(R.id.formwebview);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setJavaScriptEnabled(true);  
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setBlockNetworkImage(false); 
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.loadUrl(assets + getFormHtml(mType) + "?plat=android");
		mWebView.addJavascriptInterface(new WebViewCallBack(mHandler),
				"jsObj");
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() { 
			 
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                // Form pages are loaded explicitly; anything else is offered to another app and
                // never shown here, since this method always returns true.
                if (isFormPage(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        L.i("no activity for url---->" + url);
                    }
                }
                return true;  
            }  
        });  
		// Stays up until the page sends HIDELOADING or a result case closes it.
		AlertLoadingDialogTool.showLoadingDialog(this , "加载中");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
		mServer = new SubmitFormServer(mHandler , this);

		Intent intent = getIntent();
		mTitle = intent.getStringExtra(TITLE);
		mUrl = intent.getStringExtra(URL);
		mVideoNativePath = intent.getStringExtra(VIDEO_PATHS);
		mType = intent.getStringExtra(TYPE);
		mImageNativePaths = intent.getStringArrayListExtra(IMAGE_PATHS);

		L.i("mVideoNativePath-" + mVideoNativePath + "===mImageNativePaths-"
				+ (mImageNativePaths == null ? "null" : mImageNativePaths.size()));
	}

	private void setTitle() {
		TextView title = (TextView) findViewById(R.id.tv_top_title);
		// Shows the item type, not mTitle, as the heading.
		title.setText(mType);
	}

	private boolean isFormPage(String url) {
		if (url == null) {
			return false;
		}
		Uri base = Uri.parse(assets);
		Uri uri = Uri.parse(url);
		String path = uri.getPath();
		return base.getScheme().equalsIgnoreCase(uri.getScheme())
				&& (uri.getAuthority() == null || uri.getAuthority().length() == 0)
				&& path != null && path.startsWith(base.getPath())
				&& !path.contains("..");
	}

	/**
	 * The title picks the assessment- or pawn- set and the type picks one of eight pages; any
	 * other title or type gives null.
	 */
	private String getFormHtml(String type) {
		String htmlName = null;
		if (getString(R.string.title_jdpg).equals(mTitle)) {
			if (getString(R.string.item_ys).equals(type)) {
				htmlName = "assessment-yushi.html";
			} else if (getString(R.string.item_bs).equals(type)) {
				htmlName = "assessment-coloured.html";
			} else if (getString(R.string.item_fdc).equals(type)) {
				htmlName = "assessment-house.html";
			} else if (getString(R.string.item_jsp).equals(type)) {
				htmlName = "assessment-sujin.html";
			} else if (getString(R.string.item_sb).equals(type)) {
				htmlName = "assessment-shoubiao.html";
			} else if (getString(R.string.item_ysp).equals(type)) {
				htmlName = "assessment-artwork.html";
			} else if (getString(R.string.item_zs).equals(type)) {
				htmlName = "assessment-zuanshi.html";
			} else if (getString(R.string.item_jdc).equals(type)) {
				htmlName = "assessment-car.html";
			}
		} else if (getString(R.string.title_jrdd).equals(mTitle)) {
			if (getString(R.string.item_ys).equals(type)) {
				htmlName = "pawn-yushi.html";
			} else if (getString(R.string.item_bs).equals(type)) {
				htmlName = "pawn-coloured.html";
			} else if (getString(R.string.item_fdc).equals(type)) {
				htmlName = "pawn-house.html";
			} else if (getString(R.string.item_jsp).equals(type)) {
				htmlName = "pawn-sujin.html";
			} else if (getString(R.string.item_sb).equals(type)) {
				htmlName = "pawn-shoubiao.html";
			} else if (getString(R.string.item_ysp).equals(type)) {
				htmlName = "pawn-artwork.html";
			} else if (getString(R.string.item_zs).equals(type)) {
				htmlName = "pawn-zuanshi.html";
			} else if (getString(R.string.item_jdc).equals(type)) {
				htmlName = "pawn-car.html";
			}
		}
		L.i("htmlName---->" + htmlName);
		return htmlName;
	}

}
