/*
 * Lists the saved pawn results that PersistenceServer returns, one row each with up to four key
 * and value lines and a thumbnail decoded from the info's path. Tapping a row opens
 * ToResultActivity with that info. When the list is null or empty, the record_null view is shown
 * instead.
 */
package com.pridelor.ui;

import android.content.Intent;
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
import com.pridelor.dome.PawnResultInfo;
import com.pridelor.server.PersistenceServer;

import java.util.List;

public class PawnRecordActivity extends BaseActivity {

	private ListView mListView;
	
	private List<PawnResultInfo> dataList;

	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.ac_pawn_record_item, null);
			TextView tv1 = (TextView) view.findViewById(R.id.tv_line1);
			TextView tv2 = (TextView) view.findViewById(R.id.tv_line2);
			TextView tv3 = (TextView) view.findViewById(R.id.tv_line3);
			TextView tv4 = (TextView) view.findViewById(R.id.tv_line4);
			ImageView icon = (ImageView) view.findViewById(R.id.pawn_record_item_iv);
			
			// The info is final so the row's click listener opens the entry it was drawn for.
			final PawnResultInfo info = dataList.get(position);
			
			// Stops at the first missing key or value: e.g. with two pairs, tv1 and tv2 are
			// filled, tv3 throws and tv4 is left blank.
			try{
				tv1.setText(info.getKeys().get(0) + "：" + info.getValues().get(0));
				tv2.setText(info.getKeys().get(1) + "：" + info.getValues().get(1));
				tv3.setText(info.getKeys().get(2) + "：" + info.getValues().get(2));
				tv4.setText(info.getKeys().get(3) + "：" + info.getValues().get(3));
			}catch (Exception e) {}
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Subsamples while decoding so a full camera photo is not loaded for a small row icon.
			options.inSampleSize = 3;
			// decodeFile returns null when the path cannot be decoded, such as the "" saved when
			// there was no image, which leaves the icon empty.
			Bitmap bm = BitmapFactory.decodeFile(info.getPath(), options);
			icon.setImageBitmap(bm);
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startResultActivity(info);
				}
			});
			
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the adapter can be attached before or without data.
			return dataList == null ? 0 : dataList.size();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_record);
		mListView = (ListView) findViewById(R.id.assess_record_listview);
		TextView title = (TextView) findViewById(R.id.tv_top_title);
		title.setText(R.string.text_ddjl);

		PersistenceServer p = new PersistenceServer(this);
		dataList = p.getPawnList();

		mListView.setAdapter(mAdapter);
		check();
	}

	private void check(){
		if(dataList == null || dataList.size() == 0){
			findViewById(R.id.record_null).setVisibility(View.VISIBLE);
		}
	}
	
	private void startResultActivity(PawnResultInfo info){
		Intent intent = new Intent(this , ToResultActivity.class);
		intent.putExtra(ToResultActivity.INFO, info);
		startActivity(intent);
	}

}
