/*
 * Checks that PayResult reads resultStatus and result from an answer of key={value} parts split by
 * ';', whatever their order, and gives no status for an empty, null or unrelated answer.
 */
package com.torrario.mamainst.pay;

import com.torrario.mamainst.pay.alipay.PayResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

    @Test
    public void readsTheStatusAndTheResultInAnyOrder() {
        PayResult paid = new PayResult("resultStatus={9000};memo={};result={out_trade_no=\"900001\"&success=\"true\"}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("out_trade_no=\"900001\"&success=\"true\"", paid.getResult());

        PayResult pending = new PayResult("memo={正在处理中};result={};resultStatus={8000}");
        assertEquals("8000", pending.getResultStatus());
        // Empty braces give an empty string, not null.
        assertEquals("", pending.getResult());
    }

    @Test
    public void anEmptyOrForeignAnswerHasNoStatus() {
        assertNull(new PayResult("").getResultStatus());
        assertNull(new PayResult(null).getResultStatus());
        assertNull(new PayResult("status=9000").getResultStatus());
    }
}
