/*
 * Base for request helpers: subclasses build a request and pass it to addRequest, which hands it
 * to the application.
 */
package com.torrario.mamainst.business;

import android.content.Context;

import com.torrario.mamainst.app.HdApplication;
import com.torrario.mamainst.http.hd.BaseRequest;

/**
 * 业务基类：请求统一加入应用的请求队列
 */
public class BaseBusiness {

	public BaseBusiness(Context context) {
	}

	protected void addRequest(BaseRequest request) {
		HdApplication.getInstance().addRequest(request);
	}
}
