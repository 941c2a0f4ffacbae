/*
 * Volley POST request that sends a parameter map as the request body and expects a JSON object
 * back. The constructor stores the map, Volley later calls getParams to build the body, and then
 * the response takes the same parse-then-deliver path as the GET request: parseNetworkResponse on
 * a worker thread, then deliverResponse to the listener. Parse failures become ParseError and
 * reach the error listener given to the superclass.
 */
package com.torrario.mamainst.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义的Post请求
 */
public class HdPostRequest extends Request<JSONObject> {
    private final static boolean DEBUG = true;
    private Response.Listener<JSONObject> mListener;
    private String requestUrl;
    private Map<String,String> mMap;

    public HdPostRequest(String url, Map<String, String> map, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.mListener = listener;
        this.requestUrl = url;
        // Stores the caller's map itself, not a copy, so changes made to it before Volley builds
        // the body change what is sent.
        this.mMap = map;
        if(DEBUG) KLog.v("call " + requestUrl);
        // only parameter names are logged, values may hold passwords or tokens
        if(DEBUG) KLog.v("params: "+(mMap == null ? null : mMap.keySet()));
    }

    /**
     * 重写getParams()方法，以map的形式提交参数
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley's default getBody form-encodes this map as application/x-www-form-urlencoded,
        // using the UTF-8 params encoding; a null or empty map sends no body.
        return mMap;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            // Decodes as UTF-8 regardless of headers; any body that is not a JSON object, arrays
            // included, becomes a ParseError.
            String jsonString = new String(response.data, "UTF-8");
            result = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch(UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch(JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (DEBUG)
            KLog.v("call " + requestUrl + ", params : " + (mMap == null ? null : mMap.keySet()));
        if (DEBUG) {
            KLog.json(response == null ? null : response.toString());
        }
        // With a null listener the parsed result is dropped silently.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
