/*
 * Shows and hides one shared loading dialog built from the dialog_loading layout, with optional
 * text in its text view. The dialog, its text view and the activity it was built for live in
 * static fields. A show call for the same activity reuses the dialog, while a different activity
 * gets a new one. closeLoadingDialog dismisses whichever dialog was built last.
 */
package com.pridelor.tool;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridelor.R;

/**
 * 统一提示工具
 * 
 */
public class AlertLoadingDialogTool {
	static Activity context;
	static Dialog dialog;
	static TextView tv;
	
	/**
	 * 显示提示框
	 */
	public static void showLoadingDialog(Activity act) {
		// Reusing the dialog keeps whatever text it showed before, because this overload never
		// touches tv.
		if(context == act && dialog != null){
			dialog.show();
		}else{
			initDialog(act,null);
			dialog.show();
			
		}
		context = act;
	}
	
	/**
	 * 显示提示框
	 */
	public static void showLoadingDialog(Activity act,String str) {
		if(context == act && dialog != null){
			if(str !=null){
				tv.setText(str);
			}
			dialog.show();
		}else{
			initDialog(act, str);
			dialog.show();
		}
		context = act;
	}
	
	/**
	 * 关闭提示框
	 */
	public static void closeLoadingDialog() {
		if(dialog != null)
			dialog.dismiss();
	}
	
	/**
	 * 初始化对话框
	 */
	private static void initDialog(Activity act,String str){
		dialog = new Dialog(act, R.style.myDialogTheme);
		dialog.setCanceledOnTouchOutside(false);
		LayoutInflater inflater = LayoutInflater.from(act);
		View v = inflater.inflate(R.layout.dialog_loading, null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(lp);
		
		tv = (TextView)v.findViewById(R.id.tv_dialog_text);
		if(str !=null){
			tv.setText(str);
		}
		
		dialog.setContentView(v,lp);
	}
}
