/*
 * Copies one file to another path on an AsyncTask worker thread by handing the whole source
 * channel to the target channel with FileChannel.transferTo. The target is created or overwritten.
 * Failures are only printed and never reach the caller.
 */
package com.pridelor.tool.task;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class CopyFileTask extends AsyncTask<Void, Void, Void> {
	private String fromFilePath;
	private String toFilePath ;
	public CopyFileTask(String from ,String to){
		fromFilePath=from;
		toFilePath=to;
	}
	@Override
	protected Void doInBackground(Void... params) {
		File fromFile = new File(fromFilePath);
		File toFile = new File(toFilePath);
		fileChannelCopy(fromFile, toFile);
		return null;
	}


	/**
	 * Public and synchronous, so it can also be called directly on the current thread without
	 * running the task.
	 */
	public  void fileChannelCopy(File s, File t) {  
		FileInputStream fi = null;  
		FileOutputStream fo = null;  
		FileChannel in = null;  
		FileChannel out = null; 
		try {  
			fi = new FileInputStream(s);  
			fo = new FileOutputStream(t);  
			in = fi.getChannel();//得到对应的文件通道  
			out = fo.getChannel();//得到对应的文件通道  
			in.transferTo(0, in.size(), out);//连接两个通道，并且从in通道读取，然后写入out通道  
		} catch (IOException e) {  
			e.printStackTrace();  
		} finally {  
			// The close calls run whether or not the copy succeeded, and each null check skips a
			// stream or channel that never got opened.
			try {  
				if (fi != null) fi.close();  
				if (in != null) in.close();  
				if (fo != null) fo.close();  
				if (out != null) out.close();  
			} catch (IOException e) {  
				e.printStackTrace();  
			}  
		} 
	}  
}
