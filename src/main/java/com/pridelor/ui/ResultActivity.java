/*
 * Shows the result of an assessment: the AssessResultInfo from the launching intent fills
 * AssessResultView, is stored through PersistenceServer, and its type decides which prices are
 * visible. The photo comes from the "img" extra or, if that is missing, from the path inside the
 * info. One shared click listener lets the user save a screenshot of the result area, share it
 * through OnekeyShare, or move on to FormWebViewActivity with the same intent. Both save and share
 * capture the same screenshot view.
 */
package com.pridelor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.pridelor.AuthenticateApplication;
import com.pridelor.R;
import com.pridelor.dome.AssessResultInfo;
import com.pridelor.server.PersistenceServer;
import com.pridelor.tool.BitmapTool;
import com.pridelor.tool.SDCardUtils;
import com.pridelor.tool.ScreenshotTool;
import com.pridelor.tool.T;
import com.pridelor.ui.view.AssessResultView;

public class ResultActivity extends BaseActivity {
    /**
     * Keys of the launching intent's extras; INTENT_INFO must hold an AssessResultInfo, since
     * onCreate dereferences it without a null check.
     */
    public static final String INTENT_INFO = "info";
    public static final String INTENT_HTML5 = "html5";
    public static final String INTENT_IMG = "img";
    private ImageView icon;
    private String mHtml5;
    private String mImgPath;
    private AssessResultView mAssessResultView;
    private AssessResultInfo mInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_assess_result);
        mAssessResultView=(AssessResultView) findViewById(R.id.assessresultview);
        setTitle();
        // initData must run before loadImage and setPriceVisible, because both read mInfo, which
        // initData sets.
        initData();
        findViewById(R.id.result_save).setOnClickListener(mClickListener);
        findViewById(R.id.result_share).setOnClickListener(mClickListener);
        findViewById(R.id.button_to_pawn).setOnClickListener(mClickListener);
        loadImage();
        setPriceVisible();
    }
    private void loadImage() {
        // When the intent had no "img" extra, the image path stored in the result info is used
        // instead.
        if(mImgPath==null)
            mImgPath=mInfo.getPath();
        icon = (ImageView) findViewById(R.id.result_icon);
        // decodeFile returns null for a missing or unreadable file, and the icon is then shown
        // with no image.
        Bitmap bitmap=BitmapFactory.decodeFile(mImgPath);
        icon.setImageBitmap(bitmap);
            
    }
    private void initData() {
        Intent intent = getIntent();
        mInfo=(AssessResultInfo) intent.getSerializableExtra(INTENT_INFO);
        mHtml5=intent.getStringExtra(INTENT_HTML5);
        mImgPath=intent.getStringExtra(INTENT_IMG);
        mAssessResultView.setData(mInfo);
        
        // The record is added on every onCreate, so each time the activity is created it stores
        // the result again.
        PersistenceServer server=new PersistenceServer(this);
        server.addAssessRecord(mInfo);
        
    }
    private void setPriceVisible() {
        // The type is compared with string resources; a null or unmatched type falls to the last
        // branch, which passes true for all three flags.
        if(getString(R.string.item_jsp).equals(mInfo.getType())){
            mAssessResultView.setPriceVisibleBool(false,true,false);
        }else if(getString(R.string.item_zs).equals(mInfo.getType())){
            mAssessResultView.setPriceVisibleBool(true,true,false);
        }else{
            mAssessResultView.setPriceVisibleBool(true,true,true);
        }
        
    }
    private void setTitle() {
        TextView titleView=(TextView) findViewById(R.id.tv_top_title);
        titleView.setText(getString(R.string.text_pgjg));
        
    }
    private View.OnClickListener mClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
            case R.id.result_share:
                showShare();
                break;
            case R.id.result_save:
                saveImage();
                break;
            case R.id.button_to_pawn:
                // Reusing the launching intent forwards its info, html5 and img extras to the form
                // page, together with the added TYPE and TITLE.
                Intent it=getIntent();
                it.setClass(ResultActivity.this, FormWebViewActivity.class);
                it.putExtra(FormWebViewActivity.TYPE, mInfo.getType());
                it.putExtra(FormWebViewActivity.TITLE, getString(R.string.title_jrdd));
                startActivity(it);
                break;
            }
        }
    };
    /**
     * Set only after a save with a storage card present, so later taps just report the earlier
     * save; without a card it stays false and a later tap retries.
     */
    boolean isSaved;
    private void saveImage() {
        if(!isSaved){
            Bitmap bitmap=getBitmap();
            if(SDCardUtils.isSDCardEnable()){
                // The name uses the current time in milliseconds, e.g. screenshot_<millis>.jpg
                // under screenshotFilePath, and the message shows the name that saveMyBitmap
                // returns.
                String name=BitmapTool.saveMyBitmap(0,AuthenticateApplication.screenshotFilePath+"/screenshot_"+System.currentTimeMillis()+".jpg",bitmap);
                T.showShort(this, "截图已保存至："+name);
                isSaved=true;
            }else{
                T.showShort(this, "未发现储存卡");
            }
        }else{
            T.showShort(this, "截图已保存");
        }
    }
    private Bitmap getBitmap() {
        View view=findViewById(R.id.screenshot);
        return ScreenshotTool.screenshot(view);
    }
    private void showShare() {
        // Each share initializes ShareSDK and writes a fresh screenshot through
        // BitmapTool.saveImage, whatever isSaved says; the shared URL and title come from string
        // resources.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        String url=getString(R.string.share_url);
        String title=getString(R.string.share_title);
        // title标题
        oks.setTitle(getString(R.string.share));      
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText(title+"\n"+url);
        // imagePath是本地的图片路径
        String path=BitmapTool.saveImage(getBitmap());
        oks.setImagePath(path);
        oks.setUrl(url);
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);
     // 启动分享GUI
        oks.show(this);
    }
}
