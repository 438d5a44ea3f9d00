/*
 * Holds seven string fields cached locally and converts them to and from a flat JSON object.
 * toJson writes each field under the same key that fromJson reads it back from, so a string made
 * by toJson rebuilds an equal record; renaming a key in one method needs the same change in the
 * other.
 */
package com.pridelor.dome;

import com.pridelor.tool.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 记录缓存到本地的信息
 */
public class RecordInfo {

	private String text1;// 内容
	private String text2;// 内容
	private String value1;// 数据
	private String value2;// 数据
	private String marketPrice;// 市场价格
	private String resalePrice;// 二手价格
	private String pawnPrice;// 换购价格

	public String getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	public String getResalePrice() {
		return resalePrice;
	}

	public void setResalePrice(String resalePrice) {
		this.resalePrice = resalePrice;
	}

	public String getPawnPrice() {
		return pawnPrice;
	}

	public void setPawnPrice(String pawnPrice) {
		this.pawnPrice = pawnPrice;
	}

	public String getText2() {
		return text2;
	}

	public void setText2(String text2) {
		this.text2 = text2;
	}

	public String getValue1() {
		return value1;
	}

	public void setValue1(String value1) {
		this.value1 = value1;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public String getText1() {
		return text1;
	}

	public void setText1(String text1) {
		this.text1 = text1;
	}

	/**
	 * Every field is written as a quoted, escaped JSON string (a null field as ""), which is why
	 * fromJson can read each one back with JSONUtils.getString.
	 */
	public String toJson() {

		StringBuffer json = new StringBuffer("{");

		json.append("\"text1\":");
		json.append(JSONObject.quote(text1) + ",");

		json.append("\"text2\":");
		json.append(JSONObject.quote(text2) + ",");

		json.append("\"value1\":");
		json.append(JSONObject.quote(value1) + ",");

		json.append("\"value2\":");
		json.append(JSONObject.quote(value2) + ",");

		json.append("\"marketPrice\":");
		json.append(JSONObject.quote(marketPrice) + ",");

		json.append("\"resalePrice\":");
		json.append(JSONObject.quote(resalePrice) + ",");

		json.append("\"pawnPrice\":");
		// The last pair has no trailing comma, because JSON does not allow one before the closing
		// brace.
		json.append(JSONObject.quote(pawnPrice));

		json.append("}");
		return json.toString();
	}

	/**
	 * Returns null when the text is not valid JSON, since the exception is only printed, so
	 * callers must check the result. Each field is read with "" given as the default for a missing
	 * key.
	 */
	public static RecordInfo fromJson(String json) {
		RecordInfo info = null;
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A record is built only when parsing succeeded; otherwise info stays null.
		if (jsonObj != null) {
			info = new RecordInfo();
			info.text1 = JSONUtils.getString(jsonObj, "text1", "");
			info.text2 = JSONUtils.getString(jsonObj, "text2", "");
			info.value1 = JSONUtils.getString(jsonObj, "value1", "");
			info.value2 = JSONUtils.getString(jsonObj, "value2", "");

			info.marketPrice = JSONUtils.getString(jsonObj, "marketPrice", "");
			info.pawnPrice = JSONUtils.getString(jsonObj, "pawnPrice", "");
			info.resalePrice = JSONUtils.getString(jsonObj, "resalePrice", "");
		}
		return info;
	}

}
