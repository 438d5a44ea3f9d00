/*
 * A horizontal picker for a class: a row of a previous button, a Gallery and a next button, with a
 * separator line under the row. onMeasure sizes the view and the row from the screen height. On
 * any layout that changes the bounds, onLayout calls init, which wires the children, fills the
 * adapter from resource arrays and centres the selection; it then places the line under the middle
 * of the row. Gallery selection, arrow clicks and the BounceHorizontalScrollView listener all
 * write currentPosition, which getType maps to a title.
 */
package com.pridelor.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pridelor.R;
import com.pridelor.tool.ScreenUtils;

public class SelectClassView extends RelativeLayout {
	
	/**
	 * Found by id inside this view's hierarchy during init; its item-change callback also writes
	 * currentPosition, and the arrow buttons move it in step with the Gallery.
	 */
	private BounceHorizontalScrollView mBounceHorizontalScrollView;
	/**左键,右键,左键与右键中间的线**/
	private View mLast,mNext,mLine;
	private Gallery mGallery;
	private ViewGroup mRoot;
	
	private final String TAG_LAST = "last";
	private final String TAG_NEXT = "next";
	
	private int screen_w,screen_h;
	
	private GalleryAdapter mAdapter;
	
	/**
	 * Image ids and titles are parallel arrays: the adapter's item count and images use the length
	 * of classTitlesRes, while selection and titles use the length of classTitles.
	 */
	private int[] classTitlesRes;
	private String[] classTitles;
	
	/**
	 * Holds an index into classTitles, written by whichever of the two listeners fired last.
	 */
	private int currentPosition;
	
	public SelectClassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		screen_w = ScreenUtils.getScreenWidth(getContext());
		screen_h = ScreenUtils.getScreenHeight(getContext());
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		ViewGroup.LayoutParams params = getLayoutParams();
		// The height is reset on every measure pass; with screen_h 1920 this view gets 1920/6.6 =
		// 290 px and the row gets 1920/8.5 = 225 px.
		params.height = (int) (screen_h/6.6);
		setLayoutParams(params);
		
		mRoot = (ViewGroup) getChildAt(0);
		ViewGroup.LayoutParams root_params = mRoot.getLayoutParams();
		root_params.height = (int) (screen_h/8.5);
		mRoot.setLayoutParams(root_params);
		
		// The line must be this layout's second child, as the row must be its first.
		mLine = getChildAt(1);
		//被测量
		measureChild(mLine, widthMeasureSpec, heightMeasureSpec);
		// Measuring after the params change makes the measured sizes read in onLayout and getView
		// match the new height.
		measureChild(mRoot, widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// Runs only when the bounds change, so each rerun builds a new adapter and recentres the
		// selection.
		if(changed){
			init();
		}
		
		// The line is centred horizontally and straddles the row's bottom edge; with a 1080 px
		// row, a 200 px line and a 225 px row height, left is 440 and top is 225 - 5 = 220 for a
		// 10 px line.
		int left = mRoot.getMeasuredWidth()/2-mLine.getMeasuredWidth()/2;
		int top = mRoot.getMeasuredHeight()-mLine.getMeasuredHeight()/2;
		
		mLine.layout(left, top-6, left+mLine.getMeasuredWidth(), top+mLine.getMeasuredHeight());
	}
	
	private void init(){
		mLast = mRoot.getChildAt(0);
		// The Gallery is wrapped in a ViewGroup that sits at the row's middle index.
		mGallery = (Gallery) ((ViewGroup) mRoot.getChildAt(1)).getChildAt(0);
		mNext = mRoot.getChildAt(2);
		
		mLast.setOnClickListener(viewClick);
		mNext.setOnClickListener(viewClick);
		mGallery.setOnItemSelectedListener(itemSelectedListener);
		
		mLast.setTag(TAG_LAST);
		mNext.setTag(TAG_NEXT);
		
		mAdapter = new GalleryAdapter();
		
		//这里我把图片存放在里array
		TypedArray images = getResources().obtainTypedArray(R.array.img_class_res);
		int length = images.length();
		classTitlesRes = new int[length];
		for(int i=0;i < length;i++){
			// Any entry that is not a resource reference yields id 0.
			classTitlesRes[i] = images.getResourceId(i, 0);
		}
		// The TypedArray is released once the ids are copied; it must not be read after this.
		images.recycle();
		
		classTitles = getResources().getStringArray(R.array.text_class);
		
		//设置Gallery的数据适配器
		mGallery.setAdapter(mAdapter);
		//让中间的图标居中
		mGallery.setSelection(classTitlesRes.length*100/2);
		
		mBounceHorizontalScrollView = (BounceHorizontalScrollView) findViewById(R.id.BounceHorizontalScrollView);
		mBounceHorizontalScrollView.setItemChangedListener(new BounceHorizontalScrollView.OnItemChangedListener() {
			public void onItemChanged(int position) {
				currentPosition = position;
			}
		});
	}
	
	/**左右按钮**/
	private View.OnClickListener viewClick = new View.OnClickListener() {
		public void onClick(View v) {
			final Object tag = v.getTag();
			if(TAG_LAST.equals(tag)){
				mBounceHorizontalScrollView.moveToLast();
				// A DPAD key sent with a null event moves the Gallery one item, which fires
				// itemSelectedListener and overwrites currentPosition with the Gallery's index.
				mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);//Gallery中的转换相应
			}else if(TAG_NEXT.equals(tag)){
				mBounceHorizontalScrollView.moveToNext();
				mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);//Gallery中的转换相应
			}
		}
	};
	
	//滚动选择Item动作监听
	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Maps the repeated index back to a title, for example position 253 with 5 titles
			// gives 3.
			currentPosition = position%classTitles.length;
		}
		public void onNothingSelected(AdapterView<?> parent) {}
	};

	public int getCurrentPosition() {
		return currentPosition;
	}
	
	/**
	 * 得到选中的Item的文本
	 * @return
	 */
	public String getType(){
		// Needs init to have run so that classTitles is filled.
		return classTitles[currentPosition];
	}
	
	/**Gallery数据适配器**/
	private class GalleryAdapter extends BaseAdapter{
		public GalleryAdapter() {}
		
		//控件总个数
		public int getCount() {
			// The images repeat 100 times so the strip appears endless; with 5 images there are
			// 500 items, and init's setSelection(250) centres a copy of image 0, since 250 % 5 =
			// 0.
			return classTitlesRes.length*100;
		}
		//position Gallery控件位置
		public Object getItem(int position) {
			return classTitles[position%classTitles.length];
		}
		public long getItemId(int position) {
			return position;
		}
		//View将要返回的View
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.ac_class_select_item, null);
				ViewGroup root = (ViewGroup) convertView.findViewById(R.id.root);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) root.getLayoutParams();
				// Each item is as wide as the row is tall.
				params.width = mRoot.getMeasuredHeight();
				root.setLayoutParams(params);
				ImageView iv = (ImageView) root.getChildAt(0);
				ViewHolder holder = new ViewHolder();
				holder.iv = iv;
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			//循环显示图片
			holder.iv.setImageResource(classTitlesRes[position%classTitlesRes.length]);
			return convertView;
		}
	}
	
	static class ViewHolder{
		ImageView iv;
	}
}
