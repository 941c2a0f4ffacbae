/*
 * Builds GET requests for category and label lists under DomainConstant.DOMAIN_NAME and hands each
 * to the inherited addRequest. Both queryCategoryList overloads hit v1/201; the label list uses
 * v1/211.
 */
package com.torrario.mamainst.business;

import android.content.Context;
import android.text.TextUtils;

import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.hd.BaseRequest;
import com.torrario.mamainst.http.hd.GetRequest;
import com.torrario.mamainst.http.hd.ResponseListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 分类业务
 */
public class CategoryBusiness extends BaseBusiness {
	private static final String TYPE_CHILDREN = "children";

	public CategoryBusiness(Context context) {
		super(context);
	}

	public void queryCategoryList(String requestTag, ResponseListener listener) {
		String url = DomainConstant.DOMAIN_NAME + "v1/201";
		BaseRequest request = new GetRequest(requestTag, url, null, listener);
		addRequest(request);
	}

	/**
	 * Any non-empty type adds type=children and pageSize=10 whatever its text; a null or empty
	 * type sends an empty parameter map to the same endpoint.
	 */
	public void queryCategoryList(String requestTag, String type, ResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		if (!TextUtils.isEmpty(type)) {
			params.put("type", TYPE_CHILDREN);
			params.put("pageSize", "10");
		}
		String url = DomainConstant.DOMAIN_NAME + "v1/201";
		BaseRequest request = new GetRequest(requestTag, url, params, listener);
		addRequest(request);
	}

	public void queryLabelList(String requestTag, ResponseListener listener) {
		String url = DomainConstant.DOMAIN_NAME + "v1/211";
		BaseRequest request = new GetRequest(requestTag, url, null, listener);
		addRequest(request);
	}
}
