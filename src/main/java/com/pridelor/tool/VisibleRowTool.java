/*
 * Turns a JSON form string into display rows of label and value, choosing the fields from the item
 * category and from whether the item is pledged. getData parses the string once and walks an
 * if-else chain that compares item with category string resources. It appends labels and matching
 * values to two parallel lists, so keys.get(i) labels values.get(i). Each value passes through
 * getString, which fetches it with an empty default and URL-decodes it.
 */
package com.pridelor.tool;

import android.content.Context;

import com.pridelor.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VisibleRowTool {

	/**
	 * Map keys under which getData stores the label list and the value list.
	 */
	public static final String KEYS = "key";
	public static final String VALUES = "values";
	/**
	 * 根据请求结果名称,设置模块中可见每行属性
	 * @param item 详细名称
	 * @return	 map键 key表示设置模块中可见每行的key值 values表示设置模块中可见每行的value值
	 */
	public static Map<String,List<String>> getData(Context context,String formData,String item,boolean isPawn){
		// An item that matches no category, or one whose branch is empty, still returns a map with
		// two empty lists.
		Map<String,List<String>> dataMap = new HashMap<String,List<String>>();
		
		List<String> keys = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		JSONObject json = null;
		try {
			json = new JSONObject(formData);
		} catch (JSONException e) {
			e.printStackTrace();
			// Unparseable formData returns null rather than an empty map, so callers must check for
			// null.
			return null;
		}
		//非质押物详细
		if(!isPawn){
			//衣物 包 and 物品类
			if(context.getString(R.string.item_ys).equals(item) || context.getString(R.string.item_bs).equals(item)){
				
			}//房地产
			else if(context.getString(R.string.item_fdc).equals(item)){
				// In the non-pledged view, clothing and bags share one empty branch, while real
				// estate shows three rows: "city" feeds the first row, "district" the second and
				// "Area" the third, in the order the labels were added.
				keys.add("地区"); 
				keys.add("小区名称");
				keys.add("面积");
				
				values.add(getString(json,"city"));
				values.add(getString(json,"district"));
				values.add(getString(json,"Area"));
				
			}//金属铂
			else if(context.getString(R.string.item_jsp).equals(item)){
				keys.add("类别");
				keys.add("全重");
				
				values.add(getString(json,"categoryType"));
				values.add(getString(json,"weight"));
			}//手表
			else if(context.getString(R.string.item_sb).equals(item)){
				keys.add("品牌");
				keys.add("系列");
				keys.add("适用人群");
				
				values.add(getString(json,"watchType"));
				values.add(getString(json,"watchSeries"));
				values.add(getString(json,"watchSex"));
			}//雕塑品
			else if(context.getString(R.string.item_ysp).equals(item)){
				
			}//珠宝
			else if(context.getString(R.string.item_zs).equals(item)){
				keys.add("大小");
				keys.add("颜色");
				keys.add("净度");
				
				values.add(getString(json,"goldSize"));
				values.add(getString(json,"goldColor"));
				values.add(getString(json,"cleanliness"));
			}
			
			//汽车
			else if(context.getString(R.string.item_jdc).equals(item)){
				keys.add("所在地"); 
				keys.add("车型名称");
				keys.add("行驶里程");
				keys.add("上牌日期"); 
				
				// Values must be appended in the same order as the labels above; swapping two adds
				// here would show each value under the wrong label.
				values.add(getString(json,"city"));
				values.add(getString(json,"carModel"));
				values.add(getString(json,"mileage"));
				values.add(getString(json,"cardDate"));
			}
		}
		//质押物详细
		else{
			//衣物 包 and 物品类
			if(context.getString(R.string.item_ys).equals(item)){
				// In the pledged view, clothing and bags get separate branches with different
				// fields, unlike the non-pledged view.
				keys.add("名称");
				keys.add("全重");
				keys.add("尺寸");
				keys.add("宽");
				keys.add("高");
				keys.add("品名");
				
				// A key missing from the form yields an empty string, so the row still shows with
				// a blank value and the two lists keep equal length.
				values.add(getString(json,"name"));
				values.add(getString(json,"weight"));
				values.add(getString(json,"size"));
				values.add(getString(json,"width"));
				values.add(getString(json,"height"));
				values.add(getString(json,"commodityName"));
			}
			else if(context.getString(R.string.item_bs).equals(item)){
				keys.add("名称");
				keys.add("类别");
				keys.add("全重");
				keys.add("品牌");
				keys.add("品名");
			
				values.add(getString(json,"name"));
				values.add(getString(json,"categoryTypeText"));
				values.add(getString(json,"weight"));
				values.add(getString(json,"brand"));
				values.add(getString(json,"commodityName"));
			}//房地产
			else if(context.getString(R.string.item_fdc).equals(item)){
				keys.add("名称"); 
				keys.add("房屋坐落");
				keys.add("建筑面积");
				keys.add("物业名称"); 
				keys.add("详细地址");
				
				values.add(getString(json,"name"));
				values.add(getString(json,"houseLocatedText"));
				values.add(getString(json,"coveredArea"));
				values.add(getString(json,"propertyName"));
				values.add(getString(json,"detailedAddress"));
				
			}//金属铂
			else if(context.getString(R.string.item_jsp).equals(item)){
				keys.add("名称");
				keys.add("类别");
				keys.add("全重");
				keys.add("品牌");
				keys.add("品名");
			
				values.add(getString(json,"name"));
				values.add(getString(json,"categoryTypeText"));
				values.add(getString(json,"weight"));
				values.add(getString(json,"brand"));
				values.add(getString(json,"commodityName"));
			}//手表
			else if(context.getString(R.string.item_sb).equals(item)){
				keys.add("名称");
				keys.add("品牌");
				keys.add("系列");
				keys.add("型号");
				keys.add("镶嵌宝石");
			
				values.add(getString(json,"name"));
				values.add(getString(json,"brand"));
				values.add(getString(json,"series"));
				values.add(getString(json,"model"));
				values.add(getString(json,"preciousStonesText"));
			}//雕塑品
			else if(context.getString(R.string.item_ysp).equals(item)){
				keys.add("名称");
				keys.add("作者");
				keys.add("年代");
				keys.add("尺寸");
				keys.add("成色");
				
				values.add(getString(json,"name"));
				values.add(getString(json,"author"));
				values.add(getString(json,"years"));
				values.add(getString(json,"size"));
				values.add(getString(json,"fineness"));
			}//珠宝
			else if(context.getString(R.string.item_zs).equals(item)){
				// Jewelry shows the most rows, seven, combining the shared name, category, weight
				// and brand fields with the goldSize, goldColor and cleanliness fields also used
				// in the non-pledged view.
				keys.add("名称");
				keys.add("类别");
				keys.add("全重");
				keys.add("品牌");
				keys.add("大小");
				keys.add("颜色");
				keys.add("净度");
				
				values.add(getString(json,"name"));
				values.add(getString(json,"categoryTypeText"));
				values.add(getString(json,"weight"));
				values.add(getString(json,"brand"));
				values.add(getString(json,"goldSize"));
				values.add(getString(json,"goldColor"));
				values.add(getString(json,"cleanliness"));
			}
			//汽车
			else if(context.getString(R.string.item_jdc).equals(item)){
				// This car branch reads "address" and "modelName", whereas the non-pledged car
				// branch reads "city" and "carModel" for the same kind of rows.
				keys.add("名称"); 
				keys.add("所在地");
				keys.add("车型名称");
				keys.add("上牌日期"); 
				keys.add("行驶里程");
				keys.add("排量");
				
				values.add(getString(json,"name"));
				values.add(getString(json,"address"));
				values.add(getString(json,"modelName"));
				values.add(getString(json,"cardDate"));
				values.add(getString(json,"mileage"));
				values.add(getString(json,"displacement"));
			}
		}
		
		// Both lists are stored even when empty, so once the map itself is non-null, callers can
		// read either key without a null check.
		dataMap.put(KEYS, keys);
		dataMap.put(VALUES, values);
		return dataMap;
	}
	
	/**
	 * Fetches a string with an empty default and URL-decodes it as UTF-8, so "a+b" becomes "a b";
	 * if decoding throws, the fetched string is returned unchanged.
	 */
	public static String getString(JSONObject json,String key){
		String result = JSONUtils.getString(json, key, "");
		try {
			result = URLDecoder.decode(result, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			// A "%" that starts no escape, as in "100%", leaves the value as it came.
		}
		return result;
	}
	
}
