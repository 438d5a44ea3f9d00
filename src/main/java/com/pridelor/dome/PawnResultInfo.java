/*
 * Serializable record of a submitted pawn request, built empty and then filled through setters
 * with the id the server returned, the rows, the item kind and the local picture path; row i pairs
 * keys[i] with values[i].
 */
package com.pridelor.dome;

import java.io.Serializable;
import java.util.List;

/**
 * 典当（质押）提交结果
 */
public class PawnResultInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;// 服务器返回的 id
	private List<String> keys;// 每行的名称
	private List<String> values;// 每行的值
	private String type;// 物品种类
	private String path;// 本地图片路径

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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
