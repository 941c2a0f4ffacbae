/*
 * Requests the list of courses the user follows with a GET to v1/803, carrying the stored token,
 * and hands it to the inherited addRequest.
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
 * 我关注的课程
 */
public class ConcernCourseBusiness extends BaseBusiness {

	public ConcernCourseBusiness(Context context) {
		super(context);
	}

	public void queryConcernCourseList(String requestTag, ResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		// Preference.getToken() is read when the call runs, not when the business object is built.
		params.put("token", Preference.getToken());
		String url = DomainConstant.DOMAIN_NAME + "v1/803";
		BaseRequest request = new GetRequest(requestTag, url, params, listener);
		addRequest(request);
	}
}
