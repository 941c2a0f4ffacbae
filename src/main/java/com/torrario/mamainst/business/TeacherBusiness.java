/*
 * Builds GET requests for the teacher list at v1/400 and a single teacher's details at v1/401.
 * Both carry the token stored under the preference key token and go to the inherited addRequest.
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
 * 老师业务
 */
public class TeacherBusiness extends BaseBusiness {

    public TeacherBusiness(Context context) {
        super(context);
    }

    public void queryTeacherList(String requestTag, int pageNumber, int pageSize, String orderBy, ResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("token", Preference.getString("token"));
        params.put("pageNum", "" + pageNumber);
        params.put("pageSize", "" + pageSize);
        // orderBy is passed through unchanged; no default is applied, unlike the course category
        // queries.
        params.put("orderBy", orderBy);
        String url = DomainConstant.DOMAIN_NAME + "v1/400";
        BaseRequest request=new GetRequest(requestTag,url,params,listener);
        addRequest(request);
    }

    public void getTeacherInfo(String requestTag,String token,long teacherId,ResponseListener listener){
        String url = DomainConstant.DOMAIN_NAME + "v1/401";
        Map<String, String> params = new HashMap<>();
        // The token sent is the stored preference value, read when the call runs.
        params.put("token", Preference.getString("token"));
        params.put("teacherId", teacherId+"");
        BaseRequest request=new GetRequest(requestTag,url,params,listener);
        addRequest(request);
    }
}
