package com.torrario.mamainst.pay;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Test code only: watches the Alipay stand-in, keeping the order string that the app hands it, and
 * answers as the stand-in does (unpaid) unless a test sets another answer.
 */
@Implements(PayTask.class)
public class ShadowPayTask {
    static String orderInfo;
    static String answer;

    @RealObject
    private PayTask realPayTask;

    static void reset() {
        orderInfo = null;
        answer = null;
    }

    @Implementation
    protected String pay(String orderInfo, boolean showLoading) {
        ShadowPayTask.orderInfo = orderInfo;
        return answer != null ? answer : reflector(PayTaskReflector.class, realPayTask).pay(orderInfo, showLoading);
    }

    @ForType(PayTask.class)
    interface PayTaskReflector {
        @Direct
        String pay(String orderInfo, boolean showLoading);
    }
}
