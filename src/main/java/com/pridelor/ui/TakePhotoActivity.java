/*
 * Runs the capture screen: the user first picks an item class, then takes photos or records videos
 * with CameraView, and finally opens FormWebViewActivity with the captured files. The title extra
 * decides whether the assess or pawn image set and heading image are used. CameraView reports
 * results through mCameraCallBack, which adds each path to ShowPhotoView and plays a shrinking
 * preview of each photo. One main-thread Handler schedules the preview starts, the re-enabling of
 * the capture button and the recording timer. Switching between photo and video mode, or going
 * back to the class selection, clears the captured list.
 */
package com.pridelor.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelor.R;
import com.pridelor.tool.BitmapTool;
import com.pridelor.tool.SDCardUtils;
import com.pridelor.tool.ScreenUtils;
import com.pridelor.tool.T;
import com.pridelor.ui.view.CameraView;
import com.pridelor.ui.view.SelectClassView;
import com.pridelor.ui.view.ShowPhotoView;
import com.pridelor.ui.view.TakePhotoAnimView;
import com.pridelor.ui.view.TimerTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

public class TakePhotoActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Extra key for the screen title; the value is compared with title_jdpg to choose between the
     * assess and the pawn resources.
     */
    public static String TITLE="title";
    private CameraView mCameraView;
    private TakePhotoAnimView mAnimView;
    private SelectClassView mSelectClassView;
    private ShowPhotoView mShowPhotoView;
    private View  mCameraChange,mOk,mStart;
    /**
     * The capture button; taps are blocked for a short time after each use, and enabledRunnable
     * turns it back on.
     */
    private View mVideoOrPicture;
    private TimerTextView mTimerTextView;
    /**
     * isVideo selects video mode; isShowView is true while the capture view has replaced the class
     * selection view.
     */
    private boolean isVideo,isRecording,isRecorded,isShowView;//isRecording--是否正在录制，isRecorded--是否录制过视屏
    private int[] mAssessItemTextRes;//检测功能，供照相界面使用
    private int[] mPawnItemRes;//当票功能，供照相界面使用
    private View mBack;
    private ImageView mPhoto;
    /**
     * Created while the activity is being constructed on the main thread, so every posted Runnable
     * and the timer ticks can touch views.
     */
    private Handler mHandler=new Handler();
    private String mTitle;
    private String mType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_take_photo);
        if(!SDCardUtils.isSDCardEnable()){
            T.showLong(this, "未发现储存卡，无法使用拍照功能");
            finish();
        }
        initView();
        setTitle();
    }
    private void setTitle() {
        TextView titleView=(TextView) findViewById(R.id.tv_top_title);
        mTitle=getIntent().getStringExtra(TITLE);
        titleView.setText(mTitle);
    
        ImageView titleimg=(ImageView) findViewById(R.id.iv_selectclassview_font);
        if(getString(R.string.title_jdpg).equals(mTitle)){
            titleimg.setImageResource(R.drawable.font);
        }else{
            titleimg.setImageResource(R.drawable.font2);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The preview starts one second after resume, and the capture button stays disabled until
        // 1.5 s, half a second after that start.
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                mCameraView.startPreview();
            }
        }, 1000);
        mVideoOrPicture.setEnabled(false);
        mHandler.postDelayed(enabledRunnable, 1500);
    }
    private void initView() {
        
        mCameraChange=findViewById(R.id.button_change_camera);
        mOk=findViewById(R.id.button_ok);
        mStart=findViewById(R.id.button_start);
        mCameraView=(CameraView) findViewById(R.id.cmaeraview);
        mAnimView=(TakePhotoAnimView) findViewById(R.id.animview);
        mSelectClassView=(SelectClassView) findViewById(R.id.selectclassview);
        mShowPhotoView=(ShowPhotoView) findViewById(R.id.showphotoview);
        mTimerTextView=(TimerTextView) findViewById(R.id.timertextview);
        mVideoOrPicture=findViewById(R.id.button_video_or_picture);
        mBack=findViewById(R.id.photo_back);
        mPhoto=(ImageView) findViewById(R.id.iv_photo);
        
        
        mCameraView.setCallBack(mCameraCallBack);
        mCameraChange.setOnClickListener(this);
        mOk.setOnClickListener(this);
        mStart.setOnClickListener(this);
        mVideoOrPicture.setOnClickListener(this);
        mBack.setOnClickListener(this);
        
        mTimerTextView.setListener(new TimerTextView.OnTimerOverListener() {
            @Override
            public void onOver() {
                stopRecording();
            }
        });
        // Both arrays are indexed by the SelectClassView position; an entry that is not a resource
        // reference gives 0. Each TypedArray is recycled after reading.
        TypedArray array=getResources().obtainTypedArray(R.array.text_img_class_res_assess);
        int len=array.length();
        mAssessItemTextRes=new int[len];
        for(int i=0;i<len;i++)
            mAssessItemTextRes[i]=array.getResourceId(i, 0);
        array.recycle();
        array=getResources().obtainTypedArray(R.array.text_img_class_res_pawn);
        len=array.length();
        mPawnItemRes=new int[len];
        for(int i=0;i<len;i++)
            mPawnItemRes[i]=array.getResourceId(i, 0);
        array.recycle();
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.button_change_camera://切换拍照和录像
            // A recording in progress is stopped first; its video is then dropped with the rest.
            if(isRecording)
                stopRecording();
            // Toggles the mode and swaps both button icons, so the capture icon shows the mode now
            // active.
            isVideo=!isVideo;
            ((ImageView) mVideoOrPicture).setImageResource(isVideo?R.drawable.luzhi:R.drawable.bottom_camera);
            ((ImageView) mCameraChange).setImageResource(isVideo?R.drawable.camera:R.drawable.tv);
            // The preview restarts 50 ms later, and removing any pending enabledRunnable first
            // keeps only one enable pending, which now fires at 50 ms.
            mHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    mCameraView.startPreview();
                }
            }, 50);
            mVideoOrPicture.setEnabled(false);
            mHandler.removeCallbacks(enabledRunnable);
            mHandler.postDelayed(enabledRunnable,50);
            mTimerTextView.setVisibility(View.GONE);
            // Clearing the list and isRecorded means a mode switch drops every captured item, so
            // no old video path is sent to the form.
            mShowPhotoView.setData(null);
            isRecorded=false;
            break;
        case R.id.button_video_or_picture:
            // Blocks double taps for one second; the photo branch below disables the button again,
            // and the photo path arrives later through onResult.
            mVideoOrPicture.setEnabled(false);
            mHandler.removeCallbacks(enabledRunnable);
            mHandler.postDelayed(enabledRunnable,1000);
            // The first capture replaces the class selection with the capture view, showing the
            // image of the class selected at that moment.
            if(!isShowView){
                showPhotoView();
                isShowView=true;
            }
            if(isVideo){
                if(isRecording){
                    stopRecording();
                }else{
                    startRecording();
                }
            }else{
                mVideoOrPicture.setEnabled(false);
                mCameraView.takePhoto();
            }
            break;
        case R.id.button_ok:
            // Going on requires at least one captured photo or video in ShowPhotoView.
            if(check()){
                startFormActivity();
            }else{
                T.showShort(this, getString(R.string.text_must_take));
            }
            break;
        case R.id.photo_back:
            // Back first returns from the capture view to the class selection and clears the list;
            // a second back closes the activity.
            if(isShowView){
                mAnimView.showSelectView();
                isShowView=false;
                mShowPhotoView.setData(null);
            }else{
                finish();
            }
            break;
        }
    }
    /**
     * Also called by the timer's onOver, so a recording ends when the timer runs out.
     */
    private void stopRecording() {
        mCameraView.stopRecording();
        mTimerTextView.stop();
        ((ImageView) mVideoOrPicture).setImageResource(R.drawable.luzhi);
        isRecording=false;
        // Marks that a finished video exists, which makes startFormActivity attach the video file
        // name.
        isRecorded=true;
    }
    private void startRecording() {
        // The state changes only if CameraView reports that recording started; otherwise the
        // button and flags stay as they were.
        boolean started=mCameraView.startRecording();
        if(started){
            // A new recording clears the list, so earlier photos or videos are replaced.
            mShowPhotoView.setData(null);
            mTimerTextView.setVisibility(View.VISIBLE);
            ((ImageView) mVideoOrPicture).setImageResource(R.drawable.stop);
            mTimerTextView.start(mHandler);
            isRecording=true;
            isRecorded=false;
        }
    }
    private boolean check() {
        // Null-safe: a null list counts as empty.
        return mShowPhotoView.getDataList()!=null&&mShowPhotoView.getDataList().size()!=0;
    }
    private void startFormActivity() {
        Intent it=new Intent(this,FormWebViewActivity.class);
        it.putExtra(FormWebViewActivity.TITLE,mTitle);
        if(isRecorded)
            it.putExtra(FormWebViewActivity.VIDEO_PATHS, mCameraView.getVideoFileName());
        it.putExtra(FormWebViewActivity.TYPE,mSelectClassView.getType());
        if(mShowPhotoView.getDataList()!=null&&mShowPhotoView.getDataList().size()!=0){
                // The cast requires getDataList to return an ArrayList; any other List type throws
                // ClassCastException here.
                it.putStringArrayListExtra(FormWebViewActivity.IMAGE_PATHS, (ArrayList<String>) mShowPhotoView.getDataList());
        }
        startActivity(it);
    }
    private void showPhotoView() {
        mAnimView.showPhotoView();
        ViewGroup group=(ViewGroup) findViewById(R.id.animview);
        ImageView iv=(ImageView) group.findViewById(R.id.text_selected_item);
        // The position indexes the resource arrays, so it must be below their length or
        // getItemImageRes throws ArrayIndexOutOfBoundsException.
        int position=mSelectClassView.getCurrentPosition();
        iv.setImageResource(getItemImageRes(position));
    }
    private int getItemImageRes(int position) {
        // Titles other than title_jdpg, including a null title, use the pawn set.
        return getString(R.string.title_jdpg).equals(mTitle)?mAssessItemTextRes[position]:mPawnItemRes[position];
    }
    //重新启用拍照/录像按钮，防止误双击
    private Runnable enabledRunnable=new Runnable() {
        
        @Override
        public void run() {
            
            mVideoOrPicture.setEnabled(true);
        }
    };
    private CameraView.CallBack mCameraCallBack=new CameraView.CallBack() {
        // Screen size, stored on each photo so the delayed animation Runnable can read it.
        int width;
        int height;
        @Override
        public void onTakePhoto(Bitmap bitmap) {
            Bitmap bitmapTemp=BitmapTool.getVerticalBitmap(bitmap);
            mPhoto.setVisibility(View.VISIBLE);
            width=ScreenUtils.getScreenWidth(TakePhotoActivity.this);
            height=ScreenUtils.getScreenHeight(TakePhotoActivity.this);
            mPhoto.setImageBitmap(bitmapTemp);
            // The shrink animation starts 200 ms after the rotated photo is shown over the
            // preview.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator oaTranslationX=ObjectAnimator.ofFloat(mPhoto, "translationX", 0,0);
                    // Example for a 1080×1920 screen: pivot x is 540 and pivot y is 1920 − 640 +
                    // 100 = 1380.
                    ViewHelper.setPivotX(mPhoto, width/2);
                    ViewHelper.setPivotY(mPhoto, height-(height/3)+100);
                    // With width 1080, point is about 127.06, so scaleY ends near 127.06/1920 ≈
                    // 0.066 and the 0.11764706 scaleX gives about 127 px wide, making the image
                    // shrink to roughly 127 px square.
                    float point=(float) (width/8.5);
                    ObjectAnimator oaScaleX=ObjectAnimator.ofFloat(mPhoto, "scaleX",1.0f,0.11764706f);
                    ObjectAnimator oaScaleY=ObjectAnimator.ofFloat(mPhoto, "scaleY",1.0f,point/height);
                    ObjectAnimator oaTranslationY=ObjectAnimator.ofFloat(mPhoto, "translationY",0,0);
                    oaTranslationX.setDuration(500);
                    oaScaleX.setDuration(500);
                    oaScaleY.setDuration(500);
                    oaTranslationY.setDuration(500);
                    AnimatorSet animSet=new AnimatorSet();
                    animSet.setDuration(10000);
                    animSet.playTogether(oaScaleX,oaScaleY,oaTranslationY,oaTranslationX);//同时播放
                    animSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Scale and translation are reset and the view hidden, so the next
                            // photo starts full size.
                            ViewHelper.setScaleX(mPhoto, 1.0f);
                            ViewHelper.setScaleY(mPhoto, 1.0f);
                            ViewHelper.setTranslationX(mPhoto, 0.0f);
                            ViewHelper.setTranslationY(mPhoto, 0.0f);
                            mPhoto.setVisibility(View.INVISIBLE);
                            System.gc();
                        }
                    });
                    animSet.start();
                }
            }, 200);
        }
        @Override
        public void onResult(int type, String path) {
            // A photo or a video is added, and isVideo follows the last added item.
            // Other values are ignored.
            switch(type){
            case CameraView.TYPE_PHOTO:
                mShowPhotoView.addData(path);
                mShowPhotoView.isVideo=false;
                break;
            case CameraView.TYPE_VIDEO:
                mShowPhotoView.addData(path);
                mShowPhotoView.isVideo=true;
                break;
            
            }
        }
        @Override
        public void onChangeData() {
            // Redraws ShowPhotoView when CameraView reports that the captured data changed.
            mShowPhotoView.notifyDataSetChanged();
        }
    };
}
