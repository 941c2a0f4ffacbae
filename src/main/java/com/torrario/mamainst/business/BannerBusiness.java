/*
 * Requests the banner list with a GET to the v1/10000 path, passing the caller's tag and listener
 * into the request before handing it to the inherited addRequest.
 */
package com.torrario.mamainst.business;

import android.content.Context;

import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.hd.BaseRequest;
import com.torrario.mamainst.http.hd.GetRequest;
import com.torrario.mamainst.http.hd.ResponseListener;
import com.torrario.mamainst.utils.Preference;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告业务
 */
public class BannerBusiness extends BaseBusiness {

	public BannerBusiness(Context context) {
		super(context);
	}

	public void queryBannerList(String requestTag, ResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		// The token is the one stored in Preference at call time, and position is always the
		// string 1.
		params.put("token", Preference.getToken());
		params.put("position", "1");
		String url = DomainConstant.DOMAIN_NAME + "v1/10000";
		BaseRequest request = new GetRequest(requestTag, url, params, listener);
		addRequest(request);
	}
}
