/*
 * A broadcast receiver that, on any broadcast it receives, creates a WeChat API instance and
 * registers the app ID with WeChat.
 */
package com.torrario.mamainst.pay.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付接口调用入口，继承广播接收器，收到广播时获取微信api并注册app
 */
public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//通过WXAPIFactory工厂，获取IWXAPI的实例
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		
		//将该app注册到微信
		api.registerApp("YOUR_WX_APP_ID");
	}

}
