/*
 * Serializable holder for one appraisal result, passed between screens and kept as a record. The
 * three prices arrive together through the constructor and have no setters. The rows, item kind
 * and local picture path are filled in afterwards through setters. keys and values are read side
 * by side: the name at index i goes with the value at index i.
 */
package com.pridelor.dome;

import java.io.Serializable;
import java.util.List;

/**
 * 估值结果
 */
public class AssessResultInfo implements Serializable {
	/**
	 * Fixed, so instances that were stored or passed keep deserializing as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String marketPrice;// 市场价格
	private String resalePrice;// 二手价格
	private String pawnPrice;// 典当价格
	private String imageUrl;
	private String htmlUrl;
	private String id;
	private List<String> keys;// 每行的名称
	private List<String> values;// 每行的值
	private String type;// 物品种类
	private String path;// 本地图片路径

	public AssessResultInfo(String marketPrice, String resalePrice, String pawnPrice, String imageUrl,
			String htmlUrl, String id) {
		this.marketPrice = marketPrice;
		this.resalePrice = resalePrice;
		this.pawnPrice = pawnPrice;
		this.imageUrl = imageUrl;
		this.htmlUrl = htmlUrl;
		this.id = id;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public String getResalePrice() {
		return resalePrice;
	}

	public String getPawnPrice() {
		return pawnPrice;
	}

	public List<String> getKeys() {
		return keys;
	}

	public void setKeys(List<String> keys) {
		this.keys = keys;
	}

	public List<String> getValues() {
		return values;
	}

	public void setValues(List<String> values) {
		this.values = values;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
