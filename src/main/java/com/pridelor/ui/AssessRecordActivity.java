/*
 * Lists saved assessment records read from PersistenceServer. Each row shows a downsampled photo,
 * the first two key-value lines and the prices suited to the record's type. When there are no
 * records, the empty-state view is shown instead.
 */
package com.pridelor.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelor.R;
import com.pridelor.dome.AssessResultInfo;
import com.pridelor.server.PersistenceServer;

import java.util.List;

public class AssessRecordActivity extends BaseActivity {
	private List<AssessResultInfo> dataList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_record);
		mListView = (ListView) findViewById(R.id.assess_record_listview);
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(R.string.text_jdpgjl);
		// The list is loaded before the adapter is attached, so the first getCount() already sees
		// the records.
		dataList = new PersistenceServer(AssessRecordActivity.this).getAssessList();
		mListView.setAdapter(mAdapter);
		check();
		
	}
	/**
	 * Only ever makes the empty view visible, and it runs once after loading, so it never hides
	 * the view again.
	 */
	private void check() {
		if(dataList==null||dataList.size()==0){
			View v = findViewById(R.id.record_null);
			v.setVisibility(View.VISIBLE);
		}
	}

	private ListView mListView;

	/**
	 * Created with the activity instance but reading dataList on each call, so it works whether
	 * dataList is set yet or not.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.ac_assess_record_item, null);
			TextView marketPrice = (TextView) view.findViewById(R.id.tv_marketPrice);
			TextView pawnPrice = (TextView) view.findViewById(R.id.tv_pawnPrice);
			TextView resalePrice = (TextView) view.findViewById(R.id.tv_resalePrice);
			TextView tv_line1 = (TextView) view.findViewById(R.id.tv_line1);
			TextView tv_line2 = (TextView) view.findViewById(R.id.tv_line2);
			ImageView icon = (ImageView) view.findViewById(R.id.record_item_iv);

			AssessResultInfo info = dataList.get(position);
			
			//原图
			BitmapFactory.Options options = new BitmapFactory.Options();
			//按采样率3缩小
			options.inSampleSize = 3;
			// Android rounds inSampleSize down to a power of two, so 3 acts as 2: a 3000x2000
			// photo decodes at 1500x1000. A null result leaves the icon empty.
			Bitmap bm = BitmapFactory.decodeFile(info.getPath(), options);
			icon.setImageBitmap(bm);
			// A record with fewer than two keys or values throws an IndexOutOfBounds exception
			// here, which is swallowed. Any line not yet set keeps its layout text.
			try{
				tv_line1.setText(info.getKeys().get(0)+"："+info.getValues().get(0));
				tv_line2.setText(info.getKeys().get(1)+"："+info.getValues().get(1));
			}catch(Exception e){
			}
			marketPrice.setText("¥" + info.getMarketPrice());
			pawnPrice.setText("¥" + info.getPawnPrice());
			resalePrice.setText("¥" + info.getResalePrice());
			
			setPriceVisible(info.getType(),marketPrice,pawnPrice,resalePrice);
			return view;
		}
		// Each price's parent row is shown first, then hidden by type. The item_jsp type keeps
		// only the pawn price, the item_zs type keeps the market and pawn prices, and any other
		// type shows all three.
		private void setPriceVisible(String type, View marketPrice, View pawnPrice, View resalePrice) {
			((ViewGroup) marketPrice.getParent()).setVisibility(View.VISIBLE);
			((ViewGroup) resalePrice.getParent()).setVisibility(View.VISIBLE);
			((ViewGroup) pawnPrice.getParent()).setVisibility(View.VISIBLE);
			if(getString(R.string.item_jsp).equals(type)){
				/**只显示典当价*/
				((ViewGroup) marketPrice.getParent()).setVisibility(View.GONE);
				((ViewGroup) resalePrice.getParent()).setVisibility(View.GONE);
			}else if(getString(R.string.item_zs).equals(type)){
				/**珠宝：只显示市场参考价和典当价*/
				((ViewGroup) resalePrice.getParent()).setVisibility(View.GONE);
			}
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public int getCount() {
			// Returns 0 when nothing was loaded, so the list stays empty instead of failing.
			return dataList == null ? 0 : dataList.size();
		}
	};
}
