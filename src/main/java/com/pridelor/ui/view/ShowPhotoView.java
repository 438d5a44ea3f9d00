/*
 * A horizontal strip of photo thumbnails built from file paths, with previous and next buttons, a
 * remove button on each item, and a tap that opens PreviewPhotoActivity unless isVideo is set. The
 * constructor takes the shared ImageLoader from the application, and onMeasure sizes the row and
 * appends a filler view once. The first layout creates the path list and the adapter. getView
 * decodes each path into a square bitmap cached in mBtMap by path; the remove buttons and
 * setData(null) take entries out of both the list and the cache. The list and the adapter exist
 * only after the first layout, so addData and notifyDataSetChanged need that layout to have run.
 */
package com.pridelor.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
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

import com.pridelor.AuthenticateApplication;
import com.pridelor.R;
import com.pridelor.tool.L;
import com.pridelor.tool.ScreenUtils;
import com.pridelor.ui.PreviewPhotoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowPhotoView extends LinearLayout {
	
	/**左键,右键,中间的线**/
	private View mLast,mNext,mLine;
	private Gallery mGallery;
	private ViewGroup mRoot;
	
	private List<String> mDataPaths;
	
	/**
	 * Decoded thumbnails keyed by file path, so a rebound item reuses its bitmap instead of
	 * loading the file again.
	 */
	private Map<String, Bitmap> mBtMap = new HashMap<String, Bitmap>();
	
	/**
	 * Read only by the item click listener; while it is true, taps do nothing.
	 */
	public boolean isVideo;
	
	private final String TAG_LAST = "last";
	private final String TAG_NEXT = "next";
	
	private int screen_w,screen_h;
	
	private GalleryAdapter mAdapter;
	
	public ImageLoader mLoader;
	public DisplayImageOptions mOptions;
	
	public List<String> getDataList() {
		return mDataPaths;
	}
	
	public ShowPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		screen_w = ScreenUtils.getScreenWidth(getContext());
		screen_h = ScreenUtils.getScreenHeight(getContext());
		
		// The context must be an Activity whose application is AuthenticateApplication, or these
		// casts throw.
		AuthenticateApplication app = (AuthenticateApplication) ((Activity)getContext()).getApplication();
		
		this.mLoader = app.imageloader;
		// Loads honour EXIF orientation, stretch to the exact target size and fade in over 100 ms.
		this.mOptions = new DisplayImageOptions.Builder()
		.considerExifParams(true)
		.resetViewBeforeLoading(false)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.displayer(new FadeInBitmapDisplayer(100))
		.build();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		ViewGroup.LayoutParams params = getLayoutParams();
		// Reset on every measure: with screen_h 1920, this view is 290 px tall and the row is 225
		// px tall.
		params.height = (int) (screen_h/6.6);
		setLayoutParams(params);
		
		mRoot = (ViewGroup) getChildAt(0);
		ViewGroup.LayoutParams root_params = mRoot.getLayoutParams();
		root_params.height = (int) (screen_h/8.5);
		mRoot.setLayoutParams(root_params);
		
		measureChild(mRoot, widthMeasureSpec, heightMeasureSpec);

		// The filler under the row is added on the first measure only.
		if(getChildCount()>1) return;
		View view = new View(getContext());
		// The filler takes screen_h/1.9 of height below the row, for example 1010 px when screen_h
		// is 1920.
		LayoutParams view_params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (screen_h/1.9));
		view.setLayoutParams(view_params);
		this.addView(view);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		if(changed){
			init();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	/**
	 * 类初始化事件
	 */
	private void init(){
		// The first layout starts an empty list; later layouts that change the bounds keep it.
		// addData and setData(null) need this list, so call them only after the first layout.
		if(mDataPaths==null) mDataPaths = new ArrayList<String>();
		
		mLast = mRoot.getChildAt(0);
		// Here the Gallery is the row's middle child itself, with no wrapper.
		mGallery = (Gallery) mRoot.getChildAt(1);
		mNext = mRoot.getChildAt(2);
		
		mLast.setOnClickListener(viewClick);
		mNext.setOnClickListener(viewClick);
		mLast.setTag(TAG_LAST);
		mNext.setTag(TAG_NEXT);
		
		mAdapter = new GalleryAdapter();
		
		
		//设置Gallery的数据适配器
		mGallery.setAdapter(mAdapter);
		// A new adapter is set on each layout that changes the bounds, while the path list and the
		// cache are kept.
		mGallery.setOnItemClickListener(mItemClickListener);
	}
	
	/**
	 * 设置一组数据
	 * @param data
	 */
	public void setData(List<String> data){
		// A null argument clears the current list and cache in place. Any other list is adopted by
		// reference, so the remove buttons later change the caller's list.
		if(data==null){
			mDataPaths.clear();
			mBtMap.clear();
			System.gc();
		}else{
			mDataPaths = data;
		}
		
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
			// After the refresh, a right key press nudges the Gallery one item forward.
			mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
	}
	
	/**
	 * 添加一条数据
	 * @param path
	 */
	public void addData(String path){
		// Appends, then selects the new last item with animation so it scrolls into view.
		mDataPaths.add(path);
		
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
			mGallery.setSelection(mGallery.getCount()-1,true);
		}
	}
	
	/**
	 * 更新数据
	 */
	public void notifyDataSetChanged(){
		// Throws if called before the first layout, since mAdapter is still null.
		mAdapter.notifyDataSetChanged();
	}
	
	/**左右按钮**/
	private View.OnClickListener viewClick = new View.OnClickListener() {
		public void onClick(View v) {
			final Object tag = v.getTag();
			if(TAG_LAST.equals(tag)){
				mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);//Gallery中的转换相应
			}else if(TAG_NEXT.equals(tag)){
				mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);//Gallery中的转换相应
			}
		}
	};
	
	//点击Item动作监听
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			if(!isVideo){
				// While isVideo is set, taps do not open the preview.
				String path = mDataPaths.get(position);
				
				Intent intent = new Intent(getContext(),PreviewPhotoActivity.class);
				intent.putExtra(PreviewPhotoActivity.PHOTO_PATH, path);
				getContext().startActivity(intent);
			}
		}
	};
	
	/**
	 * Opens the preview for the path held in the clicked view's tag; views with no tag are
	 * ignored.
	 */
	private View.OnClickListener photoClick = new View.OnClickListener() {
		public void onClick(View v) {
			Object tag = v.getTag();
			if(tag!=null){
				String path = tag.toString();
				
				Intent intent = new Intent(getContext(),PreviewPhotoActivity.class);
				intent.putExtra(PreviewPhotoActivity.PHOTO_PATH, path);
				getContext().startActivity(intent);
			}
		}
	};
	
	/**Gallery数据适配器**/
	private class GalleryAdapter extends BaseAdapter{
		public GalleryAdapter() {}
		@Override
		//控件总个数
		public int getCount() {
			// Needs mDataPaths, which init creates.
			return mDataPaths.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		//View将要返回的View
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.ac_showphoto_item, null);
				ViewGroup root = (ViewGroup) convertView.findViewById(R.id.root);
				// Square items whose side is the row's measured height.
				RelativeLayout.LayoutParams r_params = new RelativeLayout.LayoutParams(mRoot.getMeasuredHeight(), mRoot.getMeasuredHeight());
				root.setLayoutParams(r_params);
				ImageView iv_photo = (ImageView) convertView.findViewById(R.id.iv_icon);
				ImageView iv_remove = (ImageView) convertView.findViewById(R.id.remove);
				
				ViewHolder holder = new ViewHolder();
				holder.iv_photo = iv_photo;
				holder.root = root;
				holder.iv_remove = iv_remove;
				convertView.setTag(holder);
			}
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			final String path = mDataPaths.get(position);
			L.i(holder.iv_photo.getWidth()+"-"+holder.iv_photo.getHeight());
			
			// On a cache miss the file is loaded into a NonViewAware, so the loader targets a size
			// rather than the ImageView. The callback stores the bitmap and sets it on the holder
			// captured here.
			if(!mBtMap.containsKey(path)){
				// The target size matches the row height, for example 1920/8.5 = 225 px square.
				int pix = (int) (screen_h/8.5);
				ImageSize imageSize = new ImageSize(pix, pix);
				ImageAware imageAware = new NonViewAware(imageSize,ViewScaleType.FIT_INSIDE);
				 mLoader.displayImage("file://"+path, imageAware, mOptions,new SimpleImageLoadingListener(){
					 public void onLoadingComplete(String imageUri,View view, android.graphics.Bitmap loadedImage) {
						mBtMap.put(path, loadedImage);
						holder.iv_photo.setImageBitmap(mBtMap.get(path));
					};
				 });
			 }else{
				holder.iv_photo.setImageBitmap(mBtMap.get(path));
			 }
			
			// Each bind stores the path in the remove button's tag and attaches a new listener
			// that carries this position.
			holder.iv_remove.setTag(path);
			RemoveOnClickListener removeClick = new RemoveOnClickListener();
			removeClick.position = position;
			holder.iv_remove.setOnClickListener(removeClick);
			
			if(TextUtils.isEmpty(path)){
				// INVISIBLE hides an empty path's item but keeps its space in the strip.
				holder.root.setVisibility(INVISIBLE);
			}else{
				holder.root.setVisibility(VISIBLE);
			}
			
			return convertView;
		}
		
	}
	
	static class ViewHolder{
		ImageView iv_photo;
		ImageView iv_remove;
		ViewGroup root;
	}
	
	/**
	 * Removes the item by the position it was bound with and drops the cached bitmap by the tagged
	 * path. Any exception, such as a position past the end of the list, is ignored, and the strip
	 * is then not refreshed.
	 */
	public class RemoveOnClickListener implements OnClickListener{
		public int position;
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if(tag!=null){
				try {
					String path = tag.toString();
					mDataPaths.remove(position);
					mBtMap.remove(path);
					
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {}
			}
		}
	};
}
