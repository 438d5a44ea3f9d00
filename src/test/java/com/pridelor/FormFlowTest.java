/*
 * Runs the form screen's two submission paths, appraisal and pawn, against an in-process backend,
 * then checks the screens that show their results. The backend is started fresh for each test and
 * stopped after it. Each test builds FormWebViewActivity with photos and video written by file,
 * then calls the WebViewCallBack registered as jsObj the way the page's script would. It then
 * waits for the network with waitFor, which pumps the main looper while real time passes. records
 * reads what the app saved, so the checks cover both the screen and the stored lists.
 */
package com.pridelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelor.dome.AssessResultInfo;
import com.pridelor.dome.PawnResultInfo;
import com.pridelor.server.PersistenceServer;
import com.pridelor.tool.LocationTool;
import com.pridelor.tool.WebViewCallBack;
import com.pridelor.ui.FormWebViewActivity;
import com.pridelor.ui.PawnResultActivity;
import com.pridelor.ui.ResultActivity;
import com.pridelor.ui.ToResultActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backend;

/** The form pages' jobs against the backend stand-in; each test calls the page bridge as the page's script would. */
@RunWith(RobolectricTestRunner.class)
public class FormFlowTest {
	private Backend backend;
	/**
	 * Opens the app's record store so tests can read the appraisal and pawn records the screens
	 * saved.
	 */
	private final PersistenceServer records = new PersistenceServer(RuntimeEnvironment.getApplication());

	@Before
	public void startBackend() throws IOException {
		backend = new Backend(Backend.PORT);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	@Test
	public void appraisalShowsPricesOfItsKindAndKeepsTheRecord() throws Exception {
		String photo = file("photo.jpg", "jpeg");
		FormWebViewActivity form = openForm(R.string.title_jdpg, R.string.item_zs, null, photo);
		// The kind chosen picks the page: item_zs loads the zuanshi appraisal page, and opening
		// that asset checks the file ships with the app, throwing if it does not.
		assertEquals("file:///android_asset/html/estimation/assessment-zuanshi.html?plat=android",
				shadowOf((WebView) form.findViewById(R.id.formwebview)).getLastLoadedUrl());
		form.getAssets().open("html/estimation/assessment-zuanshi.html").close();
		// The loading dialog stays up until the page calls hideLoading.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		page(form).hideLoading();
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Appraisal data with route evaluationInfo goes to the backend; the form then starts
		// ResultActivity and finishes itself.
		page(form).GotoSubmitData("{\"route\":\"evaluationInfo\",\"data\":{\"goldSize\":\"1ct\",\"goldColor\":\"D\","
				+ "\"cleanliness\":\"VVS1\",\"price\":\"5000\"}}");
		Intent shown = started(form);
		assertEquals(ResultActivity.class.getName(), shown.getComponent().getClassName());
		assertTrue(form.isFinishing());

		Activity result = Robolectric.buildActivity(ResultActivity.class, shown).setup().get();
		assertEquals("大小：1ct", text(result, R.id.ass_result_line1));
		assertEquals("净度：VVS1", text(result, R.id.ass_result_line3));
		// An entered price of 5000 shows as market ¥5000 and pawn ¥2500, and the resale row is
		// hidden for this kind.
		assertEquals("¥5000", text(result, R.id.ass_result_market));
		assertEquals("¥2500", text(result, R.id.ass_result_pawn));
		assertEquals(View.GONE, ((View) result.findViewById(R.id.ass_result_resale).getParent()).getVisibility());
		ImageView icon = (ImageView) result.findViewById(R.id.result_icon);
		assertEquals(photo, shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromPath());
		// Exactly one record is saved. It still keeps a resale price of 3500, the kind's name, and
		// a picture path under persistenceFilePath.
		List<AssessResultInfo> saved = records.getAssessList();
		assertEquals(1, saved.size());
		assertEquals("3500", saved.get(0).getResalePrice());
		assertEquals(result.getString(R.string.item_zs), saved.get(0).getType());
		assertTrue(saved.get(0).getPath().startsWith(AuthenticateApplication.persistenceFilePath));
	}

	@Test
	public void refusedAppraisalShowsTheBackendsMessageAndStays() throws Exception {
		FormWebViewActivity form = openForm(R.string.title_jdpg, R.string.item_ys, null, file("photo.jpg", "jpeg"));
		// The backend refuses a price that is not a number. Its message shows as a toast, the
		// loading dialog closes, and the form neither moves on nor finishes.
		page(form).GotoSubmitData("{\"route\":\"evaluationInfo\",\"data\":{\"price\":\"abc\"}}");
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("请填写正确的购买价格", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(form).getNextStartedActivity());
		assertFalse(form.isFinishing());
	}

	@Test
	public void pawnUploadsBothPhotosThenSubmitsTheirIds() throws Exception {
		LocationTool.latitude = 31.5;
		String first = file("a.jpg", "first photo");
		String second = file("b.jpg", "second photo");
		FormWebViewActivity form = openForm(R.string.title_jrdd, R.string.item_ys, null, first, second);
		// With route impawnInfo, each picture is uploaded first, then one request names their
		// media ids. name is sent still percent-encoded, exactly as the page gave it.
		page(form).GotoSubmitData("{\"route\":\"impawnInfo\",\"data\":{\"name\":\"%E9%95%AF%E5%AD%90%2B1\",\"weight\":\"30g\","
				+ "\"size\":\"6cm\",\"width\":\"1cm\",\"height\":\"2cm\",\"commodityName\":\"jade\"}}");
		Intent shown = started(form);
		assertEquals(PawnResultActivity.class.getName(), shown.getComponent().getClassName());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// There is one submission; its media list keeps the photos' order and points at uploads
		// holding each file's exact bytes.
		assertEquals(1, backend.requests.size());
		Map<String, Object> request = backend.requests.values().iterator().next();
		assertEquals("%E9%95%AF%E5%AD%90%2B1", request.get("name"));// as the page sent it
		List<byte[]> sent = new ArrayList<byte[]>();
		for (Object media : (List<?>) request.get("media")) {
			assertEquals("img", ((Map<?, ?>) media).get("mediatype"));
			sent.add(backend.uploads.get(((Map<?, ?>) media).get("mediaId")));
		}
		assertArrayEquals("first photo".getBytes(), sent.get(0));
		assertArrayEquals("second photo".getBytes(), sent.get(1));
		assertEquals(31.5, ((Number) request.get("lat")).doubleValue(), 0);

		// The id in the result screen's info is the key the backend filed the request under.
		// Setting up PawnResultActivity is what saves the record, whose values hold the decoded
		// name and the other fields in page order.
		PawnResultInfo info = (PawnResultInfo) shown.getSerializableExtra(PawnResultActivity.INTENT_INFO);
		assertTrue(backend.requests.containsKey(info.getId()));
		Robolectric.buildActivity(PawnResultActivity.class, shown).setup();
		assertEquals(info.getId(), records.getPawnList().get(0).getId());
		assertEquals(Arrays.asList("镯子+1", "30g", "6cm", "1cm", "2cm", "jade"), records.getPawnList().get(0).getValues());
	}

	@Test
	public void failedUploadSaysSoAndSubmitsNothing() throws Exception {
		FormWebViewActivity form = openForm(R.string.title_jrdd, R.string.item_ys, null, file("a.jpg", "photo"));
		// With the backend stopped the upload fails: the failure toast shows, the dialog closes
		// and nothing is started.
		backend.stop();// the network drops
		page(form).GotoSubmitData("{\"route\":\"impawnInfo\",\"data\":{\"name\":\"vase\"}}");
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void pawnWithAVideoSubmitsItAsTheVideo() throws Exception {
		// For item_ysp with a video, only the video is sent, as mediatype vedio; the photo passed
		// alongside it is not uploaded.
		FormWebViewActivity form = openForm(R.string.title_jrdd, R.string.item_ysp, file("mov.mp4", "video"),
				file("first.jpg", "thumbnail"));
		page(form).GotoSubmitData("{\"route\":\"impawnInfo\",\"data\":{\"name\":\"vase\",\"author\":\"a\","
				+ "\"years\":\"1900\",\"size\":\"1m\",\"fineness\":\"good\"}}");
		started(form);
		List<?> media = (List<?>) backend.requests.values().iterator().next().get("media");
		assertEquals(1, media.size());
		assertEquals("vedio", ((Map<?, ?>) media.get(0)).get("mediatype"));
		assertArrayEquals("video".getBytes(), backend.uploads.get(((Map<?, ?>) media.get(0)).get("mediaId")));
	}

	@Test
	public void pawnRecordShowsItsRowsAndTheBackendsResult() throws Exception {
		// Seeds the backend with a stored request P9 and its single upload, so the screen has an
		// answer to fetch.
		backend.uploads.put("M1", new byte[1]);
		backend.requests.put("P9", Map.<String, Object>of("name", "%E9%95%AF%E5%AD%90", "media",
				List.of(Map.of("mediatype", "img", "mediaId", "M1"))));
		PawnResultInfo info = new PawnResultInfo();
		info.setId("P9");
		info.setKeys(Arrays.asList("名称", "全重"));
		info.setValues(Arrays.asList("镯子", "30g"));
		Activity screen = Robolectric.buildActivity(ToResultActivity.class,
				new Intent().putExtra(ToResultActivity.INFO, info)).setup().get();
		// The rows from the info show at once as name, full-width colon, value, with the second
		// row in line2. The backend's answer replaces the loading text in tv_result later.
		assertEquals("全重：30g", text(screen, R.id.ass_result_line2));
		waitFor(() -> !text(screen, R.id.tv_result).equals(screen.getString(R.string.text_to_result_load)));
		assertEquals("已收到“镯子”的典当申请和1个文件，请带上物品到店评估。", text(screen, R.id.tv_result));
	}

	/**
	 * video may be null, and the photos go in as a string list in the given order; setup takes the
	 * form through create, start and resume.
	 */
	private FormWebViewActivity openForm(int title, int type, String video, String... photos) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FormWebViewActivity.class)
				.putExtra(FormWebViewActivity.TITLE, RuntimeEnvironment.getApplication().getString(title))
				.putExtra(FormWebViewActivity.TYPE, RuntimeEnvironment.getApplication().getString(type))
				.putExtra(FormWebViewActivity.VIDEO_PATHS, video)
				.putStringArrayListExtra(FormWebViewActivity.IMAGE_PATHS, new ArrayList<String>(Arrays.asList(photos)));
		return Robolectric.buildActivity(FormWebViewActivity.class, intent).setup().get();
	}

	/**
	 * Fetches, by its registered name jsObj, the bridge object that the page's script calls.
	 */
	static WebViewCallBack page(Activity form) {
		return (WebViewCallBack) shadowOf((WebView) form.findViewById(R.id.formwebview)).getJavascriptInterface("jsObj");
	}

	/**
	 * Waits until the form has started something, then takes that intent off the queue so later
	 * checks see it empty.
	 */
	private static Intent started(Activity form) throws Exception {
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		return shadowOf(form).getNextStartedActivity();
	}

	/** Runs the main looper while the network's answers come in real time. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// Checks up to 400 times, 25ms apart, which is about ten seconds, idling the looper after
		// each sleep so callbacks posted from network threads run; fails the assertion if done is
		// still false.
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue(done.call());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes the content in the platform's default charset into the app's cache folder,
	 * overwriting any file of that name, and returns the absolute path.
	 */
	static String file(String name, String content) throws IOException {
		File file = new File(AuthenticateApplication.cacheFilePath, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes());
		out.close();
		return file.getAbsolutePath();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
