/*
 * Shows a horizontal strip of square image items, each as wide as the view is tall. The strip
 * snaps so one item sits centred, fades the other items by their distance from it, and lets the
 * user drag 280 extra pixels past each end. On a changed layout, transparent fill views go at both
 * ends of the inner container and the items are rebuilt between them. Taps, finger release,
 * moveToNext and moveToLast all go through setPosition, which scrolls to the item and notifies the
 * OnItemChangedListener, while onScrollChanged drives the fading.
 */
package com.pridelor.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pridelor.R;

/**
 * 类似于ViewPager的效果，可以进行滑动仪器照相
 */
public class BounceHorizontalScrollView extends HorizontalScrollView {
    private static final String      TAG                = BounceHorizontalScrollView.class.getName();

    /**
     * The extra horizontal overscroll in pixels allowed past each end.
     */
    private static final int         MAX_OVERSCROLL_X   = 280;

    // 填充View的宽度
    private int                      mFillViewWidth;

    // Child ItemView的高度
    private int                      mItemHeight;

    // 完全显示子ItemView的数量
    private int                      mVisibleCount;

    // 当前滚动的距离
    private int                      mScroll;

    // 子View
    private View                     mChildView;
    /**
     * Drawable ids read from R.array.img_class_res; addData gives item i the image icons[i].
     */
    private int[]                    icons;
    private OnItemChangedListener    mListener;

    /**
     * Each item's tag holds its index, set in addData, so a tap scrolls that item to the centre.
     */
    private View.OnClickListener     mClickListener     = new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                final int p = Integer.parseInt(v.getTag().toString());
                                                                setPosition(p);
                                                            }
                                                        };

    // 当前位置
    private int                      currentPosition;

    /**
     * item 数量
     */
    int                              count;

    public BounceHorizontalScrollView(Context context) {
        super(context);
    }

    /**
     * Only this constructor loads icons and starts at the middle item (position 3 of 7, for
     * example); the other constructors leave count at 0.
     */
    public BounceHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray imgs = getResources().obtainTypedArray(R.array.img_class_res);
        int length = imgs.length();
        icons = new int[length];
        for (int i = 0; i < length; i++) {
            icons[i] = imgs.getResourceId(i, 0);
        }
        imgs.recycle();
        count = icons.length;
        currentPosition = count / 2;
    }

    public BounceHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            mChildView = getChildAt(0);
        }
        Log.i("TAG", "onFinishInflate");
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.HorizontalScrollView#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.i("TAG", "onMeasure");
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.HorizontalScrollView#onLayout(boolean, int, int, int,
     * int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.i("TAG", "onLayout");

        if (changed) {
            mItemHeight = getMeasuredHeight();
            // Items per view width, rounded up: width 1080 and height 200 give 5 with remainder
            // 80, so 6.
            mVisibleCount = getMeasuredWidth() / mItemHeight;
            mVisibleCount = getMeasuredWidth() % mItemHeight > 0 ? mVisibleCount + 1 : mVisibleCount;

            // 填充View的宽度：使第一个/最后一个Item能居中显示
            mFillViewWidth = getMeasuredWidth() / 2 - mItemHeight / 2;

            // 创建左侧GalleryView的FillView
            View view = new View(getContext());
            view.setBackgroundColor(Color.TRANSPARENT);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mFillViewWidth, mItemHeight);
            view.setLayoutParams(lp);
            // Put first, so that on a later layout addData removes the older one with the items.
            ((ViewGroup) getChildAt(0)).addView(view, 0);

            // 创建右侧GalleryView的FillView
            View view2 = new View(getContext());
            view2.setBackgroundColor(Color.TRANSPARENT);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mFillViewWidth, mItemHeight);
            view2.setLayoutParams(lp2);
            ((ViewGroup) getChildAt(0)).addView(view2);

            // 添加数据
            addData();
        }
        // Runs on every layout, so the listener hears the current position again each time.
        setPosition(currentPosition);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.HorizontalScrollView#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i("TAG", "onDraw");
    }

    /**
     * Only stores the count; the items are rebuilt from it on the next changed layout, and
     * setPosition clamps against it.
     */
    public void setData(int c) {
        this.count = c;
    }

    /**
     * 添加数据
     */
    private void addData() {
        ViewGroup rootView = (ViewGroup) getChildAt(0);
        // 移除中间的所有View, 0为第一个FillView
        rootView.removeViews(1, rootView.getChildCount() - 2);
        for (int i = 0; i < count; i++) {

            ViewGroup convertView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_select_image,
                    null);
            ImageView iv = (ImageView) convertView.findViewById(R.id.iv_select_item);
            iv.setImageResource(icons[i]);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mItemHeight, mItemHeight);
            convertView.setLayoutParams(lp);

            ((ViewGroup) getChildAt(0)).addView(convertView, i + 1);

            convertView.setTag(i);
            convertView.setOnClickListener(mClickListener);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (mChildView != null) {
            result = commonOnTouchEvent(ev);
        } else {
            result = super.onTouchEvent(ev);
        }
        return result;
    }

    private boolean commonOnTouchEvent(MotionEvent ev) {
        boolean result = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // Release snaps to the nearest item: with items 200 wide, a scroll of 450 gives
                // item 2 remainder 50 and stays on item 2, while 530 gives remainder 130, over
                // half, and moves to item 3. ACTION_UP never reaches the base class, so this snap
                // takes the place of its release handling.
                final int which = mScroll / mItemHeight;
                final int remainder = mScroll % mItemHeight;

                if (remainder > mItemHeight / 2) {
                    setPosition(which + 1);
                } else {
                    setPosition(which);
                }
                break;
            default:
                result = super.onTouchEvent(ev);
        }
        return result;
    }

    /**
     * 滚动到指定位置并通知监听器
     * 
     * @param position
     */
    private void setPosition(int position) {

        // Clamps into 0..count-1, and the listener is told on every call, even when the position
        // is unchanged.
        if (position >= count) {
            position = count - 1;
        } else if (position < 0) {
            position = 0;
        }

        smoothScrollTo(mItemHeight * position, 0);
        if (mListener != null) {
            mListener.onItemChanged(position);
        }
        currentPosition = position;
    }

    public void moveToNext() {
        // Moves one item and stops at the last; moveToLast does the same and stops at the first.
        if (currentPosition < count - 1) {
            currentPosition += 1;
            setPosition(currentPosition);
        }
    }

    /**
     * 移到上一个
     */
    public void moveToLast() {
        if (currentPosition > 0) {
            currentPosition -= 1;
            setPosition(currentPosition);
        }
    }

    /**
     * 根据位置改变图片的透明度
     * 
     * @param whichChild
     */
    @SuppressLint("NewApi")
    private void scrollChangeItem(int whichChild) {
        // 可显示个数的一半
        int halfVisible = mVisibleCount / 2;
        // Alpha falls by 0.8 / halfVisible per item of distance: with 6 visible the half is 3, so
        // distances 1 to 3 give about 0.73, 0.47 and 0.2.
        float avgAlpha = 0.80f / halfVisible;

        ViewGroup rootView = (ViewGroup) getChildAt(0);
        // Children 1 to count-2 are the items, so the item index is i - 1 and the fill views are
        // never faded.
        for (int i = 1; i < rootView.getChildCount() - 1; i++) {
            View view = rootView.getChildAt(i);
            if (whichChild != i - 1) {
                int disV = Math.abs(whichChild - (i - 1));
                float alpha = 1.0f - disV * avgAlpha;
                // When the computed alpha isn't positive, the view keeps its previous alpha.
                if (alpha > 0) {
                    view.setAlpha(alpha);
                }
            } else {
                view.setAlpha(1.0f);
            }
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // 水平方向两端额外允许 MAX_OVERSCROLL_X 的越界距离，实现回弹效果

        int newScrollX = scrollX + deltaX;
        final int bottom = -maxOverScrollY;
        final int top = maxOverScrollY + scrollRangeY;

        // With maxOverScrollX 0 and a range of 1200, scroll x may run from -280 to 1480.
        final int left = -maxOverScrollX - MAX_OVERSCROLL_X;
        final int right = maxOverScrollX + scrollRangeX + MAX_OVERSCROLL_X;

        boolean clampedX = false;
        if (newScrollX > right) {
            newScrollX = right;
            clampedX = true;
        } else if (newScrollX < left) {
            newScrollX = left;
            clampedX = true;
        }

        // Vertical clamping keeps the plain range from -maxOverScrollY to scrollRangeY +
        // maxOverScrollY.
        boolean clampedY = false;
        int newScrollY = scrollY + deltaY;
        if (newScrollY > top) {
            newScrollY = top;
            clampedY = true;
        } else if (newScrollY < bottom) {
            newScrollY = bottom;
            clampedY = true;
        }

        // Applies the clamped position and returns true when either axis hit its bound.
        onOverScrolled(newScrollX, newScrollY, clampedX, clampedY);
        return clampedX || clampedY;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        Log.i("onScrollChanged:", "L:" + l + "-T:" + t + "-oldl" + oldl + "-oldt:" + oldt);

        // Negative scroll from pulling past the left end is ignored, so mScroll keeps its last
        // non-negative value.
        if (l >= 0) {
            mScroll = l;
        }

        // Uses the same rounding as the release snap, so the item that would be snapped to is
        // drawn fully opaque.
        final int which = mScroll / mItemHeight;
        final int remainder = mScroll % mItemHeight;

        if (remainder > mItemHeight / 2) {
            scrollChangeItem(which + 1);
        } else {
            scrollChangeItem(which);
        }
    }

    /**
     * The listener is optional; without one, setPosition only scrolls.
     */
    public void setItemChangedListener(OnItemChangedListener listener) {
        mListener = listener;
    }

    public interface OnItemChangedListener {
        void onItemChanged(int currPosition);
    }

}
