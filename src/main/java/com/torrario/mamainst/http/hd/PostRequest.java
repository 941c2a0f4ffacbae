/*
 * Sends a Volley POST through BaseRequest, with the constructor's parameter map as the form
 * parameters.
 */
package com.torrario.mamainst.http.hd;

import com.android.volley.AuthFailureError;
import com.socks.library.KLog;

import java.util.Map;

public class PostRequest extends BaseRequest {
    private Map<String, String> params;

    public PostRequest(String tag, String url, Map<String, String> parameters, ResponseListener callback) {
        super(tag, Method.POST, url, callback);
        params = parameters;
    }

    /**
     * Returns this class's own map, so BaseRequest.setParams has no effect here; each call also
     * logs it.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        KLog.v(TAG, "params ： " + params);
        return params;
    }


}
