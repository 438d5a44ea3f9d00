package com.pridelor.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pridelor.R;

public class TimerTextView extends TextView {
	
	private int second;
	private OnTimerOverListener mListener;
	
	private boolean isStart;
	private int runs;//start() 的次数，旧的计数不再继续
	private int max = 10;
	public TimerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// A non-numeric resource keeps the default of 10.
		String strMax = getResources().getString(R.string.recording_time);
		try{
			max = Integer.parseInt(strMax);
		}catch (Exception e) {e.printStackTrace();}
		
	}
	/**
	 * 停止计数器
	 */
	public void stop() {
		isStart = false;
	}
	/**
	 * 设置计数器完成之后的监听
	 * @param listener
	 */
	public void setListener(OnTimerOverListener listener) {
		mListener = listener;
	}
	/**
	 * 设置最大计数时间
	 */
	public void maxTime(int max){
		this.max = max;
	}
	/**
	 * The runnable calls setText, so the handler must run on the main thread.
	 */
	public void start(final Handler handler){
		isStart = true;
		second = 0;
		setText("00:00");
		final int thisRun = ++runs;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A count that a later start replaced ends here.
				if(thisRun!=runs) return;
				second = second+1;
				String timeStr = getTimeString();
				
				setText(timeStr);
				
				// A max of 0 means no limit. The listener must be set before max is reached, or
				// this throws. With max 10 it fires on the tenth tick, about 10 s after start,
				// unless stop() came first.
				if(isStart&&max!=0&&max<=second){
					mListener.onOver();
					setText("00:00");
				}
				else{
					// stop() takes effect only at the next tick, which then resets the text
					// instead of scheduling again.
					if(isStart){
						handler.postDelayed(this, 1000);
					}else{
						setText("00:00");
					}
				}
			}
		}, 1000);
	}
	private String getTimeString() {
		StringBuffer timeStr = new StringBuffer();
		
		// 75 seconds formats as "01:15".
		int minute = second/60;
		formatStr(timeStr, minute);
		
		timeStr.append(":");
		
		int s = second%60;
		formatStr(timeStr, s);
		return timeStr.toString();
	}
	private void formatStr(StringBuffer sb,int s) {
		if(s<10){
			sb.append("0").append(s);
			return;
		}
		sb.append(s);
	}
	public interface OnTimerOverListener{
		void onOver();
	}
}
