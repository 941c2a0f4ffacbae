/*
 * Volley GET request whose response body must be a JSON object. The constructor passes the base
 * URL and the parameter map to EncoderParameterUtil.getGetRequestUrl, and Volley fetches the
 * address that helper returns. parseNetworkResponse runs on a Volley worker thread and turns the
 * bytes into a JSONObject or a ParseError. deliverResponse then hands a success to the listener,
 * while errors go to the error listener given to the superclass.
 */
package com.torrario.mamainst.http;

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
 * 自定义Get请求
 */
public class HdGetRequest extends Request<JSONObject> {

    private final static boolean DEBUG = true;
    private Response.Listener<JSONObject> mListener;
    private String requestUrl;

    public HdGetRequest(String url, Map<String, String> map, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, EncoderParameterUtil.getGetRequestUrl(url, map), errorListener);
        this.mListener = listener;
        // Keeps the base URL without its parameters, and uses it only in the log lines.
        this.requestUrl = url;
        // only parameter names are logged, values may hold credentials or tokens
        if (DEBUG) KLog.v("call " + url + " params: " + (map == null ? null : map.keySet()));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            // Decodes as UTF-8 whatever charset the headers name. A body that is valid JSON but an
            // array, such as [1], still throws JSONException, and so reaches the error listener as
            // a ParseError.
            String jsonString = new String(response.data, "UTF-8");
            // parseCacheHeaders builds the cache entry from the response headers, so Volley's
            // cache follows what the server's headers allow.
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
            KLog.v("call call " + requestUrl + " end");
        if (DEBUG) {
            KLog.json(response == null ? null : response.toString());
        }
        // With a null listener the parsed result is simply dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
