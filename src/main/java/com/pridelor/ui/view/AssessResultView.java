/*
 * Shows an assessment result from an AssessResultInfo: three prices prefixed with "¥" and up to
 * four key/value lines. Child views are looked up on each measure pass, and setData only writes
 * text once they exist. onLayout re-applies the stored info and the price flags, so data or flags
 * given before the first measure still appear.
 */
package com.pridelor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelor.R;
import com.pridelor.dome.AssessResultInfo;

import java.util.List;

/**
 * 评估结果界面
 */
public class AssessResultView extends RelativeLayout {

    /**
     * Last info passed to setData, kept so onLayout can write it again; when null nothing is
     * written.
     */
    private AssessResultInfo mInfo;
    private TextView         mLine1, mLine2, mLine3, mLine4;
    private TextView         mMarket, mResale, mPawn;

    private TextView[] mLines;

    /**
     * All three flags start false, so every price row is GONE after layout until
     * setPriceVisibleBool turns it on.
     */
    private boolean isShowMarketPrice;
    private boolean isShowResalePrice;
    private boolean isShowPawnPrice;

    public AssessResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mLine1 = (TextView) findViewById(R.id.ass_result_line1);
        mLine2 = (TextView) findViewById(R.id.ass_result_line2);
        mLine3 = (TextView) findViewById(R.id.ass_result_line3);
        mLine4 = (TextView) findViewById(R.id.ass_result_line4);
        mLines = new TextView[] { mLine1, mLine2, mLine3, mLine4 };
        mMarket = (TextView) findViewById(R.id.ass_result_market);
        mResale = (TextView) findViewById(R.id.ass_result_resale);
        mPawn = (TextView) findViewById(R.id.ass_result_pawn);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        setData(mInfo);
        setPriceVisible();
    }

    /***
     * 设置数据.
     */
    public void setData(AssessResultInfo info) {
        mInfo = info;
        // mMarket being set shows that the lookups in onMeasure have run.
        if (info != null && mMarket != null) {
            mMarket.setText("¥" + info.getMarketPrice());
            mPawn.setText("¥" + info.getPawnPrice());
            mResale.setText("¥" + info.getResalePrice());
            List<String> keys = info.getKeys();
            List<String> values = info.getValues();

            // Keys and values are paired by index: with six keys, the four lines get pairs 0 to 3
            // and the loop returns after the fourth, while with two keys the last two lines keep
            // their earlier text.
            int i = 0;
            for (String key : keys) {
                mLines[i].setText(key + "：" + values.get(i));
                i++;
                if (i >= mLines.length) {
                    return;
                }
            }
        }
    }

    public void setPriceVisibleBool(boolean isShowMarketPrice, boolean isShowPawnPrice, boolean isShowResalePrice) {
        this.isShowMarketPrice = isShowMarketPrice;
        this.isShowPawnPrice = isShowPawnPrice;
        this.isShowResalePrice = isShowResalePrice;
        // Before the views are found the flags are only stored, and onLayout applies them later.
        if (mMarket != null && mPawn != null && mResale != null) setPriceVisible();
    }

    /***
     * 设置几个价格的可见性.
     */
    private void setPriceVisible() {
        ((ViewGroup) mMarket.getParent()).setVisibility(isShowMarketPrice ? VISIBLE : GONE);
        ((ViewGroup) mPawn.getParent()).setVisibility(isShowPawnPrice ? VISIBLE : GONE);
        ((ViewGroup) mResale.getParent()).setVisibility(isShowResalePrice ? VISIBLE : GONE);
    }
}
