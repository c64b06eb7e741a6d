/*
 * Application subclass that runs at process start: it logs its creation, then, after the
 * framework's onCreate, turns on JPush debug logging and initialises JPush.
 */
package com.galbevel.gamelife.application;

import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

public class GameLifeApplication extends Application {

	private static final String TAG = "GameLifeApplication";
	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		super.onCreate();
		setJPush();
	}
	
	private void setJPush() {
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this);
	}
}
