/*
 * Shows a pawn result: the PawnResultInfo extra fills up to four key/value rows and the photo from
 * its path, while SubmitFormServer is asked for the result text for the info's id. That text
 * arrives later as a RESULT message on mHandler and is written into the result view.
 */
package com.pridelor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelor.R;
import com.pridelor.dome.PawnResultInfo;
import com.pridelor.server.SubmitFormServer;

import java.util.List;

public class ToResultActivity extends BaseActivity{
    private TextView result;
    private TextView[] tvs;
    public static final int RESULT=0;
    public static final String INFO="info";
    private PawnResultInfo mInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_to_result);
        Intent it=getIntent();
        mInfo=(PawnResultInfo) it.getSerializableExtra(INFO);
        setTitle();
        // findViews must run before fillRows and before the server request, since both write into
        // the views it looks up.
        findViews();
        fillRows(mInfo);
        // The request answers through mHandler, whose RESULT case puts the text into the result
        // view.
        new SubmitFormServer(mHandler,this).getPawnResult(mInfo.getId());
        ImageView icon = (ImageView) findViewById(R.id.result_icon);
        Bitmap bitmap=BitmapFactory.decodeFile(mInfo.getPath());
        icon.setImageBitmap(bitmap);
    }
    private void setTitle() {
        TextView titleView=(TextView) findViewById(R.id.tv_top_title);
        titleView.setText(getString(R.string.text_ddbg));
    }
    private void findViews() {
        TextView tv1=(TextView) findViewById(R.id.ass_result_line1);
        TextView tv2=(TextView) findViewById(R.id.ass_result_line2);
        TextView tv3=(TextView) findViewById(R.id.ass_result_line3);
        TextView tv4=(TextView) findViewById(R.id.ass_result_line4);
        result=(TextView) findViewById(R.id.tv_result);
        tvs=new TextView[]{tv1,tv2,tv3,tv4};
    }
    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs
     * there and may set the text; any other message code is ignored.
     */
    private Handler mHandler=new Handler(){
        
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
            case RESULT:
                String data=msg.obj.toString();
                result.setText(data);
                break;
            }
        }
    };
    /**
     * Row i gets key i and value i joined by a full-width colon. For example, with six keys only
     * the first four show, and with two keys rows 3 and 4 keep their layout text. The values list
     * needs at least as many entries as the keys shown, or get throws IndexOutOfBoundsException.
     */
    private void fillRows(PawnResultInfo info) {
        List<String> keys=info.getKeys();
        List<String> values=info.getValues();
        int i=0;
        for(String key:keys){
            tvs[i].setText(key+"："+values.get(i));
            if(++i>=tvs.length)
                break;
        }
        
    }

}
