/*
 * Shows the pawn result screen and, on create, saves the PawnResultInfo passed in to the pawn
 * records through PersistenceServer, the store PawnRecordActivity reads its list from.
 */
package com.pridelor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pridelor.R;
import com.pridelor.dome.PawnResultInfo;
import com.pridelor.server.PersistenceServer;

public class PawnResultActivity extends BaseActivity {
	public static final String INTENT_INFO = "info";

	private PawnResultInfo mInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_pawn_result);

		setTitle();

		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		mInfo = (PawnResultInfo) intent.getSerializableExtra(INTENT_INFO);

		PersistenceServer p = new PersistenceServer(this);
		p.addPawnRecord(mInfo);
	}

	private void setTitle() {
		TextView title = (TextView) findViewById(R.id.tv_top_title);
		title.setText(getString(R.string.text_ddjg));
	}
}
