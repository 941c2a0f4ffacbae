/*
 * Fetches news with a GET to v1/703 using fixed parameters and the caller's tag and listener.
 */
package com.torrario.mamainst.business;

import android.content.Context;

import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.hd.BaseRequest;
import com.torrario.mamainst.http.hd.GetRequest;
import com.torrario.mamainst.http.hd.ResponseListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 资讯业务类
 */
public class NewsBusiness extends BaseBusiness {

	public NewsBusiness(Context context) {
		super(context);
	}

	public void queryNews(String requestTag, ResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		// Always asks for five items of type 2 and sends no page number.
		params.put("pageSize", "5");
		params.put("type", "2");
		String url = DomainConstant.DOMAIN_NAME + "v1/703";
		BaseRequest request = new GetRequest(requestTag, url, params, listener);
		addRequest(request);
	}
}
