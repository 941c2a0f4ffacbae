/*
 * Records each PayReq the app sends through the unavailable WeChat API class in the static sent
 * field, then calls the real sendReq through Robolectric's reflector, so the app still gets the
 * real return value.
 */
package com.torrario.mamainst.pay;

import com.tencent.mm.sdk.modelpay.PayReq;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/** Test code only: watches the WeChat stand-in, keeping the request the app sends; it still answers. */
@Implements(className = ShadowWXAPI.API)
public class ShadowWXAPI {
    static final String API = "com.tencent.mm.sdk.openapi.WXAPIFactory$UnavailableWXAPI";
    static PayReq sent;

    @RealObject
    private Object realApi;

    @Implementation
    protected boolean sendReq(PayReq req) {
        sent = req;
        return reflector(ApiReflector.class, realApi).sendReq(req);
    }

    @ForType(className = API)
    interface ApiReflector {
        @Direct
        boolean sendReq(PayReq req);
    }
}
