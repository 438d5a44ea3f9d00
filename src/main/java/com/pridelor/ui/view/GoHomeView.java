/*
 * On any tap, starts MainActivity with CLOSE_MENU set to true and finishes the hosting activity,
 * returning to the main screen.
 */
package com.pridelor.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.pridelor.ui.MainActivity;

/**
 * 返回主页
 */
public class GoHomeView extends RelativeLayout {
	public GoHomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The view's context must be an Activity for this cast.
				Activity act = (Activity) GoHomeView.this.getContext();
				Intent intent = new Intent(getContext(), MainActivity.class);
				intent.putExtra(MainActivity.CLOSE_MENU, true);
				act.startActivity(intent);
				act.finish();
			}
		});
	}

}
