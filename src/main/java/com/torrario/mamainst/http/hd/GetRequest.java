/*
 * Sends a Volley GET through BaseRequest, using the URL that EncoderParameterUtil.getGetRequestUrl
 * builds from the base URL and parameters.
 */
package com.torrario.mamainst.http.hd;

import com.torrario.mamainst.http.EncoderParameterUtil;

import java.util.Map;

public class GetRequest extends BaseRequest{
    public GetRequest(String tag, String url, Map<String, String> parameters, ResponseListener callback) {
        super(tag,Method.GET, EncoderParameterUtil.getGetRequestUrl(url, parameters), callback);
    }
}
