/*
 * Application subclass that keeps a static handle to itself and starts MobclickAgent analytics
 * with an app key and a channel id when the process is created. It also holds a process-wide
 * download flag. onCreate must run before getInstance returns anything but null.
 */
package com.torrario.mamainst.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.torrario.mamainst.R;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

public class HdApplication extends ReqApplication {
	private static HdApplication instance;
	/**
	 * Reset to false in onCreate; callers read and change it through isDownload and setDownload.
	 */
	private boolean isDownload;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		isDownload = false;
		String umKey = getString(R.string.umeng_app_key);
		// The channel comes from manifest meta-data and falls back to a string resource.
		String channelId = getUmengChannel();
		KLog.v("umengChannelId " + channelId);
		MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(this, umKey, channelId);
		MobclickAgent.startWithConfigure(config);
	}

	/**
	 * Starts from the umeng_channel_id resource and replaces it with the UMENG_CHANNEL meta-data
	 * value when present; a missing package entry or null meta-data leaves the default in place.
	 */
	private String getUmengChannel() {
		// 默认渠道
		String channelId = getString(R.string.umeng_channel_id);

		// 从安装包AndroidManifest.xml的meta-data字段获取
		ApplicationInfo appInfo = null;
		try {
			appInfo = getPackageManager().
					getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = null;
			if (null != appInfo) {
				metaData = appInfo.metaData;
			}
			if (null != metaData) {
				channelId = metaData.getString("UMENG_CHANNEL", channelId);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return channelId;
	}

	/**
	 * Returns null until onCreate has assigned the instance.
	 */
	public static HdApplication getInstance() {
		return instance;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean download) {
		isDownload = download;
	}
}
