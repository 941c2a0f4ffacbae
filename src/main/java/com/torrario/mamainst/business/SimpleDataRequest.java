/*
 * Builds a form POST that reports one viewed object with the saved token, its type and its id,
 * then queues it through the base class.
 */
package com.torrario.mamainst.business;

import android.content.Context;

import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.hd.BaseRequest;
import com.torrario.mamainst.http.hd.PostRequest;
import com.torrario.mamainst.http.hd.ResponseListener;
import com.torrario.mamainst.utils.Preference;

import java.util.HashMap;
import java.util.Map;

/**
 * 简单的数据上报
 */
public class SimpleDataRequest extends BaseBusiness {

	public SimpleDataRequest(Context context) {
		super(context);
	}

	/**
	 * 添加浏览记录
	 *
	 * @param type     对象类型，如 "course"
	 * @param objectId 对象id
	 * @param listener 可以为 null
	 */
	public void addScanRecord(String requestTag, String type, long objectId, ResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		params.put("token", Preference.getToken());
		params.put("type", type);
		// objectId is sent as decimal text; for example, 42 becomes "42".
		params.put("objectId", objectId + "");
		String url = DomainConstant.DOMAIN_NAME + "v1/100008";
		// requestTag and listener are handed to the request as given.
		BaseRequest request = new PostRequest(requestTag, url, params, listener);
		addRequest(request);
	}
}
