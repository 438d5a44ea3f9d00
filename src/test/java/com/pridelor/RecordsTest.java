/*
 * Checks the record list screens against records written through PersistenceServer. Each test
 * stores assessment or pawn records first, then builds the list activity and reads its rows,
 * pictures, price rows and click behaviour. The h800dp qualifier gives a screen tall enough for
 * every row to be laid out, since ListView.getChildAt only reaches rows on screen.
 * emptyRecordsSayThereAreNone relies on a test starting with nothing stored.
 */
package com.pridelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelor.dome.AssessResultInfo;
import com.pridelor.dome.PawnResultInfo;
import com.pridelor.server.PersistenceServer;
import com.pridelor.ui.AssessRecordActivity;
import com.pridelor.ui.PawnRecordActivity;
import com.pridelor.ui.ToResultActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class RecordsTest {
	/**
	 * Built on the test application, so records land where the activity built in the same test
	 * reads them.
	 */
	private final PersistenceServer server = new PersistenceServer(RuntimeEnvironment.getApplication());

	@Test
	public void assessRecordsShowTheirRowsPictureAndThePricesEachKindShows() {
		String[] kinds = { string(R.string.item_jsp), string(R.string.item_zs), string(R.string.item_sb) };
		for (String kind : kinds) {
			// Every record has market 300, resale 200 and pawn 100, so differences in which price
			// rows show come from the kind alone.
			AssessResultInfo info = new AssessResultInfo("300", "200", "100", "", "", "7");
			info.setKeys(Arrays.asList("品牌", "系列"));
			info.setValues(Arrays.asList(kind, "S1"));
			info.setType(kind);
			// The picture file need not exist; only the path the row's bitmap was created from is
			// checked.
			info.setPath(AuthenticateApplication.persistenceFilePath + "/" + kind + ".jpg");
			server.addAssessRecord(info);
		}
		Activity screen = Robolectric.buildActivity(AssessRecordActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.assess_record_listview);
		// Three stored records give three rows, and the record_null placeholder is gone.
		assertEquals(3, list.getChildCount());
		assertEquals(View.GONE, screen.findViewById(R.id.record_null).getVisibility());
		// Rows follow insertion order, and shown[i] lists whether the market, resale and pawn rows
		// are visible for kind i. item_jsp shows only the pawn price, item_zs hides only the
		// resale price, and item_sb shows all three.
		boolean[][] shown = { { false, false, true }, { true, false, true }, { true, true, true } };
		for (int i = 0; i < kinds.length; i++) {
			View row = list.getChildAt(i);
			assertEquals("品牌：" + kinds[i], text(row, R.id.tv_line1));
			assertEquals("系列：S1", text(row, R.id.tv_line2));
			// The pawn price gets a ¥ prefix, so 100 reads ¥100.
			assertEquals("¥100", text(row, R.id.tv_pawnPrice));
			ImageView icon = (ImageView) row.findViewById(R.id.record_item_iv);
			assertEquals(AuthenticateApplication.persistenceFilePath + "/" + kinds[i] + ".jpg",
					shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromPath());
			int[] prices = { R.id.tv_marketPrice, R.id.tv_resalePrice, R.id.tv_pawnPrice };
			for (int p = 0; p < prices.length; p++) {
				// Visibility is read from each price text's parent, because the whole price line
				// is hidden rather than only its text.
				assertEquals(shown[i][p] ? View.VISIBLE : View.GONE,
						((View) row.findViewById(prices[p]).getParent()).getVisibility());
			}
		}
	}

	@Test
	public void emptyRecordsSayThereAreNone() {
		// With nothing stored, both list screens show the record_null placeholder.
		for (Class<? extends Activity> type : Arrays.asList(AssessRecordActivity.class, PawnRecordActivity.class)) {
			Activity screen = Robolectric.buildActivity(type).setup().get();
			assertEquals(View.VISIBLE, screen.findViewById(R.id.record_null).getVisibility());
		}
	}

	@Test
	public void pawnRecordOpensItsResult() {
		for (String id : new String[] { "11", "12" }) {
			PawnResultInfo info = new PawnResultInfo();
			info.setId(id);
			// Keys and values pair up by index and fill tv_line1, tv_line2 and so on in order.
			info.setKeys(Arrays.asList("名称", "全重", "尺寸", "宽", "高"));
			info.setValues(Arrays.asList("镯子" + id, "30g", "6cm", "1cm", "2cm"));
			server.addPawnRecord(info);
		}
		Activity screen = Robolectric.buildActivity(PawnRecordActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.assess_record_listview);
		// Row 1 is the second record, id 12, and tv_line4 shows the fourth key and value.
		View row = list.getChildAt(1);
		assertEquals("名称：镯子12", text(row, R.id.tv_line1));
		assertEquals("宽：1cm", text(row, R.id.tv_line4));

		row.performClick();
		// The click starts ToResultActivity with the whole PawnResultInfo as a serializable extra,
		// and its id identifies the row clicked.
		Intent result = shadowOf(screen).getNextStartedActivity();
		assertEquals(ToResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("12", ((PawnResultInfo) result.getSerializableExtra(ToResultActivity.INFO)).getId());
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
