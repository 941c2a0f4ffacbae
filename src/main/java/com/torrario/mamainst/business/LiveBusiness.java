/*
 * Builds GET requests for live-session lists and live details under DomainConstant.DOMAIN_NAME,
 * each carrying a stored token, and passes them to the inherited addRequest. The two queryLiveList
 * overloads use different endpoints: with a type it is v1/300, without one it is v1/305.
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
 * 直播业务
 */
public class LiveBusiness extends BaseBusiness {
    public LiveBusiness(Context context) {
        super(context);
    }

    public void queryLiveList(String requestTag,int type, int pageNumber, int pageSize, ResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        // The token is looked up by the preference key token rather than through
        // Preference.getToken().
        params.put("token", Preference.getString("token"));
        params.put("type", type+"");
        params.put("pageNum", pageNumber+"");
        params.put("pageSize", pageSize+"");
        String url = DomainConstant.DOMAIN_NAME + "v1/300";
        BaseRequest request=new GetRequest(requestTag,url,params,listener);
        addRequest(request);
    }
    /**
     * Without a type the list comes from v1/305, and only the token and paging fields are sent.
     */
    public void queryLiveList(String requestTag, int pageNumber, int pageSize,ResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("token", Preference.getString("token"));
        params.put("pageNum", pageNumber+"");
        params.put("pageSize", pageSize+"");
        String url = DomainConstant.DOMAIN_NAME + "v1/305";
        BaseRequest request=new GetRequest(requestTag,url,params,listener);
        addRequest(request);
    }
    /**
     * 直播信息接口
     */
    public void requestLiveInfo(String requestTag, long liveId, ResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("token", Preference.getToken());
        params.put("liveId", ""+liveId);
        // Details for one live session come from v1/303, keyed by liveId as a string.
        String url = DomainConstant.DOMAIN_NAME + "v1/303";
        BaseRequest request = new GetRequest(requestTag, url, params, listener);
        addRequest(request);
    }
}
