/*
 * Volley request base that decodes each reply body as UTF-8 JSON and hands it to a
 * ResponseListener. Construction calls the listener's beforeRequest at once. On delivery,
 * afterRequest runs first, then either onComplete gets the data field converted by listener.parse,
 * or onError gets the code and msg fields. The listener is also passed to Volley as the error
 * listener, so transport failures reach its onErrorResponse. Form parameters come from setParams
 * unless a subclass overrides getParams.
 */
package com.torrario.mamainst.http.hd;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.torrario.mamainst.http.ParseUtils;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第二版HTTP请求
 * 此类中加入 afterRequest 来改变加载状态标志
 * 此类中加入 parse 来解析JSON数据
 * ResponseListener<T>  泛型T解析后的Bean
 */
public class BaseRequest<T> extends Request<JSONObject> {

    private Map params;

    private String requestUrl;

    private static final String FIELD_DATA = "data";

    protected static final boolean DEBUG = true;

    public final static String TAG = "request";
    private ResponseListener<T> responseListener;

    /**
     * A tag is applied only when it is non-empty, so requests built with null or "" can't be
     * cancelled by tag.
     */
    public BaseRequest(String tag, int method, String url, ResponseListener callback) {
        this(method, url, callback);
        if (!TextUtils.isEmpty(tag))
            setTag(tag);
    }


    public BaseRequest( int method, String url, ResponseListener callback) {
        // The callback doubles as Volley's error listener.
        super(method, url, callback);
        requestUrl = url;
        responseListener = callback;
        // beforeRequest fires when the object is built, before it is queued.
        if (responseListener != null)
            responseListener.beforeRequest();
    }


    public void setParams(Map params) {
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> resp;
        try {
            // The body is decoded as UTF-8 regardless of any charset header.
            String jsonString = new String(response.data, "UTF-8");
            // Cache metadata comes from the response headers, so Volley's cache can reuse the
            // parsed JSON.
            resp = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            resp = Response.error(new ParseError(e));
        } catch (JSONException je) {
            resp = Response.error(new ParseError(je));
        }
        return resp;
    }

    protected void setResponseListener(ResponseListener<T> responseListener) {
        this.responseListener = responseListener;
    }


    @Override
    protected void deliverResponse(JSONObject response) {
        KLog.v(TAG, "call call " + requestUrl + " end");
        KLog.json(response == null ? null : response.toString());
        if (responseListener != null) {
            responseListener.afterRequest();
            // Success is decided by the state field alone.
            if (ParseUtils.isRequestSuccess(response)) {
                // A successful reply with no data key produces no onComplete call; the listener
                // only sees afterRequest.
                if (response.has(FIELD_DATA)) {
                    String jsonString = ParseUtils.parseDataJsonString(response);
                    responseListener.onComplete(responseListener.parse(jsonString));
                }
            } else {
                // On failure, a missing code arrives as 9999 and a missing msg as "9999".
                int code = ParseUtils.responseParseCode(response);
                String msg = ParseUtils.responseMessage(response);
                responseListener.onError(code, msg);
            }
        }
    }
}
