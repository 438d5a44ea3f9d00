/*
 * Application startup that configures the shared image loader singleton, creates a "pawn" folder
 * on the SD card path with cache, persistence and screenshot subfolders, and publishes their
 * absolute paths in static fields before starting location.
 */
package com.pridelor;

import android.app.Application;

import com.pridelor.tool.LocationTool;
import com.pridelor.tool.SDCardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * 应用入口，初始化图片加载、文件目录和定位
 * @see Application
 */

public class AuthenticateApplication extends Application{
	/**
	 * These paths stay null until onCreate has run initFile.
	 */
	public static String cacheFilePath;
	public static String persistenceFilePath;
	public static String screenshotFilePath;
	/** 图片加载 */
	public ImageLoader imageloader;

	
	
	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoad();
		initFile();
		LocationTool.initLocation(this);
	}
	
	/**
	 * 初始化加载图片
	 */
	private void initImageLoad(){
		//初始化图片加载类
		imageloader = ImageLoader.getInstance();
		//加载图片的配置 
		ImageLoaderConfiguration config=new ImageLoaderConfiguration.Builder(this)
		.threadPoolSize(5)
		.threadPriority(Thread.NORM_PRIORITY-2)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCacheSize(20*1024*1024)
		.build();
		// The memory cache is capped at 20*1024*1024 = 20,971,520 bytes.
		imageloader.init(config);
		
		
	}
	/**
	 * 创建检查文件路径
	 */
	private void initFile(){
		File root = new File(SDCardUtils.getSDCardPath()+"/pawn");
		File cacheDir = new File(root,"cache");
		File persistenceDir = new File(root,"persistence");
		File screenshotDir = new File(root,"screenshot");
		// The results of mkdirs are ignored, so the paths below are set even when a folder already
		// exists or could not be created.
		root.mkdirs();
		persistenceDir.mkdirs();
		cacheDir.mkdirs();
		screenshotDir.mkdirs();
		cacheFilePath = cacheDir.getAbsolutePath();
		persistenceFilePath = persistenceDir.getAbsolutePath();
		screenshotFilePath = screenshotDir.getAbsolutePath();
			
	}
	
	
	


}
