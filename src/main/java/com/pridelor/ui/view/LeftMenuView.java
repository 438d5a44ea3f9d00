/*
 * Fills the ListView with id lv_leftmenu, found among this layout's children, with one row per
 * left_menu string, each with an icon. Rows 0 and 1 switch MainActivity's fragment and show its
 * content; rows 2 to 5 open WebViewActivity with the row title and a fixed page address. Pressing
 * a row tints its background and swaps in the pressed icon; any touch release inside this view
 * refreshes the adapter, rebuilding every row with normal icons and clearing that look.
 */
package com.pridelor.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelor.R;
import com.pridelor.ui.MainActivity;
import com.pridelor.ui.WebViewActivity;

public class LeftMenuView extends LinearLayout {

	/**
	 * Created on the first changed layout that finds the list; stays null if the list is absent.
	 */
	private LeftMenuAdapter mAdapter;

	public LeftMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	private ListView mLeftMenu;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Each changed layout repeats the lookup and installs a new adapter.
		if (changed) {
			mLeftMenu = (ListView) findViewById(R.id.lv_leftmenu);

			if (mLeftMenu != null) {
				mAdapter = new LeftMenuAdapter();
				mLeftMenu.setAdapter(mAdapter);
			}
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch release, on a row or not, rebuilds the rows, which clears the pressed
		// background and icon.
		if (ev.getAction() == MotionEvent.ACTION_UP)
			mAdapter.notifyDataSetChanged();
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 左侧菜单数据适配器
	 */
	private class LeftMenuAdapter extends BaseAdapter {

		/**
		 * The row count comes from this array, while each icon array holds six entries indexed by
		 * position, so left_menu needs at most six items.
		 */
		String[] strs = getResources().getStringArray(R.array.left_menu);
		int[] normal_icons = { R.drawable.write3, R.drawable.write2, R.drawable.write4, R.drawable.write5, R.drawable.write6, R.drawable.write7 };
		int[] pressed_icons = { R.drawable.blue03, R.drawable.blue02, R.drawable.blue04, R.drawable.blue05, R.drawable.blue06, R.drawable.blue07 };
		int checkedPosition = 0;

		public LeftMenuAdapter() {
			

		}

		@Override
		public int getCount() {
			return strs.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so each rebuild starts from the layout's
			// background and the normal icon.
			final View view = LayoutInflater.from(getContext()).inflate(R.layout.ac_menu_left_item, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_title);
			final ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
			tv.setText(strs[position]);
			iv.setImageResource(normal_icons[position]);
			view.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundColor(Color.parseColor("#aa091324"));
						iv.setImageResource(pressed_icons[position]);
						break;
					case MotionEvent.ACTION_UP:
						break;
					}
					// Returning false leaves the event unconsumed, so the click listener below
					// still fires.
					return false;
				}
			});

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Positions 0 and 1 need the context to be MainActivity; the other rows only
					// need an Activity.
					if (position == 0) {
						((MainActivity) getContext()).changeToFragment(MainActivity.FR_ASSESS, strs[position]);
						((MainActivity) getContext()).showContent();
					} else if (position == 1) {
						((MainActivity) getContext()).changeToFragment(MainActivity.FR_PAWN, strs[position]);
						((MainActivity) getContext()).showContent();
					} else if (position == 2) {
						// Title and page address reach WebViewActivity as extras under the keys
						// title and url.
						Intent intent=new Intent(getContext(), WebViewActivity.class);
						intent.putExtra("title", strs[position]);
						intent.putExtra("url", "http://wx.vendor.example/mpawn/hsgy.html");
						((Activity) getContext()).startActivity(intent);
					}else if(position==3){
						Intent intent=new Intent(getContext(), WebViewActivity.class);
						intent.putExtra("title", strs[position]);
						intent.putExtra("url", "http://wx.vendor.example/mpawn/ddlm.html");
						((Activity) getContext()).startActivity(intent);
					} else if (position == 4) {
						Intent intent=new Intent(getContext(), WebViewActivity.class);
						intent.putExtra("title", strs[position]);
						intent.putExtra("url", "http://wx.vendor.example/mpawn/products.html");
						((Activity) getContext()).startActivity(intent);
					} else if (position == 5) {
						Intent intent=new Intent(getContext(), WebViewActivity.class);
						intent.putExtra("title", strs[position]);
						intent.putExtra("url", "http://www.members.example/MClub/Index/Index");
						((Activity) getContext()).startActivity(intent);
					}
				}

			});
			return view;
		}

	}
}
