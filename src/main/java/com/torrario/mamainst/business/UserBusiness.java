/*
 * Sends a login request to v1/102 carrying account and password, with the caller's tag and
 * listener.
 */
package com.torrario.mamainst.business;

import android.content.Context;

import com.android.volley.Request;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.hd.BaseRequest;
import com.torrario.mamainst.http.hd.ResponseListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户
 */
public class UserBusiness extends BaseBusiness {
    public UserBusiness(Context context) {
        super(context);
    }

    public void login(String requestTag,String username, String password, ResponseListener listener){
        Map<String,String> params=new HashMap<>();
        params.put("account",username);
        params.put("password",password);
        String url=DomainConstant.DOMAIN_NAME + "v1/102";
        // Built as a plain BaseRequest with Request.Method.GET, so the params are attached
        // afterwards through setParams rather than through a constructor.
        BaseRequest request=new BaseRequest(requestTag, Request.Method.GET, url, listener);
        request.setParams(params);
        addRequest(request);
    }

}
