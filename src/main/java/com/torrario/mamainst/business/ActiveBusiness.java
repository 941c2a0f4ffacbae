/*
 * Sends a GET request for the offline activity list to a fixed path under
 * DomainConstant.DOMAIN_NAME and hands it to the inherited addRequest, with the caller's tag and
 * listener.
 */
package com.torrario.mamainst.business;

import android.content.Context;

import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.hd.BaseRequest;
import com.torrario.mamainst.http.hd.GetRequest;
import com.torrario.mamainst.http.hd.ResponseListener;

/**
 * 活动业务
 */
public class ActiveBusiness extends BaseBusiness {

	public ActiveBusiness(Context context) {
		super(context);
	}

	public void queryActiveList(String requestTag, ResponseListener listener) {
		String url = DomainConstant.DOMAIN_NAME + "files/test/offlineActiveList";
		// No query parameters are sent with this request.
		BaseRequest request = new GetRequest(requestTag, url, null, listener);
		addRequest(request);
	}
}
