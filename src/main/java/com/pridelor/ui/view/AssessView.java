/*
 * Lays out three children (a header and two clickable options) in a column centred on the screen
 * width and spaced by fractions of the screen height, and sends option clicks to the hosting
 * MainActivity. The centre child opens the photo screen with the current title, and the bottom
 * child starts scanning. The context must be a MainActivity, since onClick casts it.
 */
package com.pridelor.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.pridelor.R;
import com.pridelor.tool.DensityUtils;
import com.pridelor.tool.ScreenUtils;
import com.pridelor.ui.MainActivity;
import com.pridelor.ui.TakePhotoActivity;

/**
 * 选择评估方式的界面.
 */
public class AssessView extends RelativeLayout implements View.OnClickListener {
    /**
     * Screen size is read once in the constructor, and layout uses it instead of the view's own
     * bounds.
     */
    private int  screen_h  = 0;
    private int  screen_w  = 0;

    private View mTop;
    private View mCenter;
    private View mBottom;

    public AssessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screen_h = ScreenUtils.getScreenHeight(context);
        screen_w = ScreenUtils.getScreenWidth(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mTop = getChildAt(0);
        mCenter = getChildAt(1);
        mBottom = getChildAt(2);
        mCenter.setOnClickListener(this);
        mBottom.setOnClickListener(this);
        // Re-measures the three children so onLayout can read their measured sizes; the click
        // listeners are set again on every pass.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int left = screen_w / 2 - mTop.getMeasuredWidth() / 2;
        // Example: on a screen 1920 pixels high the first child's top is 240, and on a screen 1080
        // wide a child 400 wide starts at left 340.
        int top = screen_h / 8;
        int right = left + mTop.getMeasuredWidth();
        int bottom = top + mTop.getMeasuredHeight();
        mTop.layout(left, top, right, bottom);
        left = screen_w / 2 - mCenter.getMeasuredWidth() / 2;
        // The gap is screen_h/15 (128 at height 1920) less dp2px of 20; the last gap uses
        // screen_h/9 (213) the same way.
        top = bottom + screen_h / 15 - DensityUtils.dp2px(getContext(), 20.0f);
        right = left + mCenter.getMeasuredWidth();
        bottom = top + mCenter.getMeasuredHeight();
        mCenter.layout(left, top, right, bottom);
        left = screen_w / 2 - mBottom.getMeasuredWidth() / 2;
        top = bottom + screen_h / 9 - DensityUtils.dp2px(getContext(), 20.0f);
        right = left + mBottom.getMeasuredWidth();
        bottom = top + mBottom.getMeasuredHeight();
        mBottom.layout(left, top, right, bottom);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 常规评估
            case R.id.assess_center:
                Intent intent = new Intent(getContext(), TakePhotoActivity.class);
                intent.putExtra(TakePhotoActivity.TITLE, ((MainActivity) getContext()).getCurrentTitle());
                ((MainActivity) getContext()).startTakePhotoActivity(intent);
                break;
            // 标码评估.
            case R.id.assess_bottom:
                ((MainActivity) getContext()).startScanActivity();
                break;

            default:
                break;
        }
    }

}
