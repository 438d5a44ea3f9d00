/*
 * Saves assess and pawn records as JSON lists with Gson through SPUtils, under the keys "assess"
 * and "pawn". Each add method reads the whole stored list, appends one record and writes the whole
 * list back.
 */
package com.pridelor.server;

import android.content.Context;

import com.pridelor.dome.AssessResultInfo;
import com.pridelor.dome.PawnResultInfo;
import com.pridelor.tool.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PersistenceServer {

	/**
	 * 记录估值记录
	 */
	public static List<AssessResultInfo> assessInfoList = new ArrayList<AssessResultInfo>();
	/**
	 * 记录质押记录
	 */
	public static List<PawnResultInfo> pawnInfoList = new ArrayList<PawnResultInfo>();

	private Context mContext;
	private static final String ASSESS = "assess";
	private static final String PAWN = "pawn";

	public PersistenceServer(Context context) {
		mContext = context;
	}

	/**
	 * 将 bean 转json 保存
	 * 
	 * @param record
	 */
	public void addAssessRecord(AssessResultInfo record) {
		List<AssessResultInfo> assessInfoList = getAssessList();

		// Null means nothing has been saved under this key yet.
		if (assessInfoList == null) {
			assessInfoList = new ArrayList<AssessResultInfo>();
		}

		assessInfoList.add(record);

		Gson gson = new Gson();
		String listString = gson.toJson(assessInfoList);

		SPUtils.put(mContext, ASSESS, listString);
	}

	/**
	 * 获取缓存记录 列表
	 * 
	 * @return
	 */
	public List<AssessResultInfo> getAssessList() {
		// With nothing saved, the default "" reaches Gson.fromJson, which returns null for empty
		// input. That is why the add methods test for null.
		String assessString = (String) SPUtils.get(mContext, ASSESS, "");
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// AssessResultInfo objects rather than maps.
		java.lang.reflect.Type type = new TypeToken<List<AssessResultInfo>>() {
		}.getType();
		return gson.fromJson(assessString, type);
	}

	/**
	 * 将 bean 转 json 保存
	 * 
	 * @param record
	 */
	public void addPawnRecord(PawnResultInfo record) {
		List<PawnResultInfo> pawnInfoList = getPawnList();

		// Same null case as in addAssessRecord: the first pawn record starts a new list.
		if (pawnInfoList == null) {
			pawnInfoList = new ArrayList<PawnResultInfo>();
		}

		pawnInfoList.add(record);

		Gson gson = new Gson();
		String listString = gson.toJson(pawnInfoList);

		SPUtils.put(mContext, PAWN, listString);
	}

	/**
	 * 获取缓存记录 列表
	 * 
	 * @return
	 */
	public List<PawnResultInfo> getPawnList() {
		String pawnString = (String) SPUtils.get(mContext, PAWN, "");
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<List<PawnResultInfo>>() {
		}.getType();
		return gson.fromJson(pawnString, type);
	}
}
