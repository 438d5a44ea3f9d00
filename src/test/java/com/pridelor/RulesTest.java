/*
 * Feeds raw reply strings to JsonParse and VisibleRowTool and checks both the returned values and
 * the toasts. JsonParse reports problems through a main-looper Handler, so assertToast drains the
 * looper before reading the latest toast. In every failing case shown here the parser returns null
 * and posts exactly the reason given.
 */
package com.pridelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pridelor.server.JsonParse;
import com.pridelor.tool.VisibleRowTool;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Toasts are posted through this main-looper handler, not shown directly, which is why
	 * assertToast idles first.
	 */
	private final JsonParse parse = new JsonParse(new Handler(Looper.getMainLooper()), context);

	@Test
	public void unusableAppraisalRepliesGiveNothingAndSayWhy() {
		// A reply without result gives null and the no-result toast; a reply that is not JSON
		// gives null and the cannot-parse toast.
		assertNull(parse.parseAssessResult("{\"errcode\":0}"));
		assertToast("无result");
		assertNull(parse.parseAssessResult("<html>"));
		assertToast("返回数据无法解析");
	}

	@Test
	public void pawnRepliesNeedAnIdAndAnEmptyResultReadsAsNoFeedback() {
		// An empty id counts as no result, and a non-zero errcode without errmsg gets a fixed
		// toast.
		assertNull(parse.parsePawnResult("{\"errcode\":0,\"result\":{\"id\":\"\"}}"));
		assertToast("result=null");
		assertNull(parse.parsePawnResult("{\"errcode\":3}"));
		assertToast("无法获取错误信息");
		// For impawn info an empty pgresult is read as the text_zwfk string, while a non-zero
		// errcode shows its errmsg.
		assertEquals(context.getString(R.string.text_zwfk),
				parse.parseImpawnInfo("{\"errcode\":0,\"result\":{\"pgresult\":\"\"}}"));
		assertNull(parse.parseImpawnInfo("{\"errcode\":1,\"errmsg\":\"没有\"}"));
		assertToast("没有");
	}

	@Test
	public void rowsFollowTheKindAndDecodeTheirValues() {
		// Data that is not JSON gives null, but an unknown kind gives empty KEYS and VALUES lists
		// rather than null.
		assertNull(VisibleRowTool.getData(context, "not json", context.getString(R.string.item_sb), false));
		Map<String, List<String>> none = VisibleRowTool.getData(context, "{}", "其他", true);
		assertTrue(none.get(VisibleRowTool.KEYS).isEmpty() && none.get(VisibleRowTool.VALUES).isEmpty());

		// For item_jdc the keys come in a fixed order of six, and a field missing from the data
		// gives an empty value. Values are URL-decoded: %20 and + both become a space, while 100%
		// keeps its lone percent sign.
		Map<String, List<String>> car = VisibleRowTool.getData(context, "{\"name\":\"a%20b+c\",\"address\":\"x\","
				+ "\"modelName\":\"100%\",\"cardDate\":\"2020\",\"mileage\":\"9\"}", context.getString(R.string.item_jdc), true);
		assertEquals(Arrays.asList("名称", "所在地", "车型名称", "上牌日期", "行驶里程", "排量"), car.get(VisibleRowTool.KEYS));
		assertEquals(Arrays.asList("a b c", "x", "100%", "2020", "9", ""), car.get(VisibleRowTool.VALUES));

		// For item_fdc with false, the values follow city, district and Area in that order.
		Map<String, List<String>> house = VisibleRowTool.getData(context, "{\"city\":\"沪\",\"district\":\"d\",\"Area\":\"90\"}",
				context.getString(R.string.item_fdc), false);
		assertEquals(Arrays.asList("沪", "d", "90"), house.get(VisibleRowTool.VALUES));
	}

	/**
	 * Drains the main looper, then compares the latest toast's text.
	 */
	private static void assertToast(String text) {
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}
}
