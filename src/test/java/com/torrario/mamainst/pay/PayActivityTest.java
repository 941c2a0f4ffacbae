/*
 * Drives the pay screen under Robolectric against the test server, with the Alipay and WeChat SDK
 * calls watched by ShadowPayTask and ShadowWXAPI. Each test opens PayActivity through
 * PayScreen.open, picks a way with a radio button and taps pay, then waits for a toast. It then
 * reads the outcome from the server's orders, the shadows' recorded request, PayStoreInstance and
 * the "is_vip" preference. The shadows keep their records in static fields that every test shares,
 * so setUp clears them before each test.
 */
package com.torrario.mamainst.pay;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.store.PayStoreInstance;
import com.torrario.mamainst.ui.BoundMobileActivity;
import com.torrario.mamainst.ui.LoginActivity;
import com.torrario.mamainst.ui.PayActivity;
import com.torrario.mamainst.utils.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import courseserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPayTask.class, ShadowWXAPI.class})
public class PayActivityTest {
    // Alipay answer with resultStatus 9000, the only status
    // onlyANineThousandAnswerMarksThePurchase shows marking a purchase; PENDING carries 8000,
    // which only brings the "支付结果确认中" toast.
    private static final String PAID = "resultStatus={9000};memo={};result={partner=\"2088000000000000\"&success=\"true\"}";
    private static final String PENDING = "resultStatus={8000};memo={正在处理中};result={}";

    @Before
    public void setUp() {
        TestServer.get();
        // ShadowPayTask.orderInfo and answer are static and would otherwise carry a previous
        // test's order string or answer; anExpiredLoginFailsTheOrder relies on orderInfo starting
        // null.
        ShadowPayTask.reset();
        ShadowWXAPI.sent = null;
    }

    private static String text(PayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean checked(PayActivity activity, int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    // The radio click comes first so that the pay button acts on the chosen way.
    private static void payBy(PayActivity activity, int radioId) {
        activity.findViewById(radioId).performClick();
        activity.findViewById(R.id.btn_pay).performClick();
    }

    // Matches the whole toast text, so "支付失败" from the Alipay path and "支付失败！" from the WeChat and
    // expired-token paths are told apart.
    private static void waitForToast(String text) {
        Ui.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Signs in, buys course 2 (49 元) by Alipay and waits for the answer's toast. */
    private static State.Order buyCourseByAlipay(String toast) {
        // A bound phone is needed, or the pay button shows the bind dialog instead of making an
        // order.
        State.Account user = PayScreen.signIn(true);
        payBy(PayScreen.open(2, "科学添加辅食", "onDemand", 49), R.id.radiobutton1);
        waitForToast(toast);
        // signIn makes a new account on every call, so exactly one order for this account means
        // this purchase made exactly one.
        List<State.Order> orders = PayScreen.orders(user);
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    @Test
    public void showsWhatIsBoughtAndItsPrice() {
        // The price is shown with two decimals: 49 gives "¥49.00", 9.9 gives "¥9.90" and 198 gives
        // "¥198.00".
        PayActivity course = PayScreen.open(2, "科学添加辅食", "onDemand", 49);
        assertEquals("科学添加辅食", text(course, R.id.tv_title));
        assertEquals("需支付：¥49.00", text(course, R.id.tv_price));
        PayActivity live = PayScreen.open(102, "辅食添加实操课", "live", 9.9);
        assertEquals("辅食添加实操课", text(live, R.id.tv_title));
        assertEquals("需支付：¥9.90", text(live, R.id.tv_price));
        PayActivity vip = PayScreen.open(1, "VIP会员", "vip", 198);
        assertEquals("VIP会员", text(vip, R.id.tv_title));
        assertEquals("需支付：¥198.00", text(vip, R.id.tv_price));
        // The VIP screen opens with radiobutton2 checked rather than radiobutton1.
        assertTrue(checked(vip, R.id.radiobutton2));
    }

    @Test
    public void alipayMakesTheOrderHandsItsParametersToPayTaskAndFailsUnpaid() {
        // No answer is set, so ShadowPayTask hands the call to the real PayTask, and the screen
        // reports "支付失败".
        State.Order order = buyCourseByAlipay("支付失败");
        assertEquals("onDemand", order.type);
        assertEquals(2, order.objectId);
        assertEquals(49.0, order.price, 0);
        // The order string names the server's own order id and the price with two decimals.
        assertTrue(ShadowPayTask.orderInfo.contains("out_trade_no=\"" + order.orderId + "\""));
        assertTrue(ShadowPayTask.orderInfo.contains("total_fee=\"49.00\""));
        // A failed payment leaves the server order unpaid and sets neither the local purchase mark
        // nor the VIP flag.
        assertFalse(order.paid);
        assertFalse(PayStoreInstance.getInstance().isPaySuccess("onDemand", 2));
        assertFalse(Preference.getBoolean("is_vip", false));
    }

    @Test
    public void wechatMakesTheOrderSendsItsParametersAndWeChatIsNotInstalled() {
        // Pins the resource value that this test runs under.
        assertEquals("Y", RuntimeEnvironment.getApplication().getString(R.string.is_need_hide_wechat));
        State.Account user = PayScreen.signIn(true);
        // No radio is clicked, so the live screen's default way is used; the later asserts show
        // that it sends a WeChat request.
        PayScreen.open(102, "辅食添加实操课", "live", 9.9).findViewById(R.id.btn_pay).performClick();
        waitForToast("支付失败！");
        State.Order order = PayScreen.orders(user).get(0);
        assertEquals("live", order.type);
        // The prepay id is "wx" followed by the order's pubTime and then its orderId; pubTime 100
        // and orderId 7 would give "wx1007".
        assertEquals("wx" + order.pubTime + order.orderId, ShadowWXAPI.sent.prepayId);
        assertEquals("wxtest0000000000", ShadowWXAPI.sent.appId);
        assertEquals("Sign=WXPay", ShadowWXAPI.sent.packageValue);
        assertFalse(order.paid);
        assertFalse(PayStoreInstance.getInstance().isPaySuccess("live", 102));
    }

    @Test
    public void unionPayIsNotSupported() {
        State.Account user = PayScreen.signIn(true);
        // radiobutton3 is refused with a toast before any order is made, so the account has no
        // orders.
        payBy(PayScreen.open(1, "VIP会员", "vip", 198), R.id.radiobutton3);
        assertEquals("暂时不支持银联支付，请选择支付宝支付！", ShadowToast.getTextOfLatestToast());
        assertTrue(PayScreen.orders(user).isEmpty());
    }

    @Test
    public void onlyANineThousandAnswerMarksThePurchase() {
        // Both purchases sign in a new account, so each call to buyCourseByAlipay finds exactly
        // one order.
        ShadowPayTask.answer = PENDING;
        buyCourseByAlipay("支付结果确认中");
        assertFalse(PayStoreInstance.getInstance().isPaySuccess("onDemand", 2));
        assertFalse(Preference.getBoolean("is_vip", false));

        ShadowPayTask.answer = PAID;
        State.Order order = buyCourseByAlipay("支付成功");
        // the app marks the purchase (which lets the course play past its trial) and, as the code
        // does for any purchase, the VIP flag; the server hears of no payment
        assertEquals(1, PayStoreInstance.getInstance().getPayState());
        // The mark is kept per type and object id, here "onDemand" and 2.
        assertTrue(PayStoreInstance.getInstance().isPaySuccess("onDemand", 2));
        assertTrue(Preference.getBoolean("is_vip", false));
        assertFalse(order.paid);
    }

    @Test
    public void openingThePayScreenClearsAnEarlierPurchaseMark() {
        // A purchase mark with state 1, the same value getPayState returns after a paid answer;
        // opening the screen for that course removes it.
        PayStoreInstance.getInstance().set("onDemand", 2, 1, "alipay");
        PayScreen.open(2, "科学添加辅食", "onDemand", 49);
        assertFalse(PayStoreInstance.getInstance().isPaySuccess("onDemand", 2));
    }

    @Test(expected = RuntimeException.class)
    public void refusesAnUnknownType() {
        // "course" is none of the types "onDemand", "live" or "vip" that the other tests use, and
        // opening the screen with it throws.
        PayScreen.open(2, "科学添加辅食", "course", 49);
    }

    @Test
    public void radioButtonsChooseOneWay() {
        PayActivity activity = PayScreen.open(1, "VIP会员", "vip", 198);
        // The three radio buttons act as one group, so checking one unchecks the others.
        activity.findViewById(R.id.radiobutton1).performClick();
        assertTrue(checked(activity, R.id.radiobutton1));
        assertFalse(checked(activity, R.id.radiobutton2));
        activity.findViewById(R.id.radiobutton3).performClick();
        assertFalse(checked(activity, R.id.radiobutton1));
        assertTrue(checked(activity, R.id.radiobutton3));
    }

    @Test
    public void withoutABoundPhoneItSendsTheUserToBindOne() {
        // The phone is saved as an empty string, which the app treats as no bound phone.
        State.Account user = PayScreen.signIn(false);
        PayActivity activity = PayScreen.open(2, "科学添加辅食", "onDemand", 49);
        payBy(activity, R.id.radiobutton1);
        assertTrue(PayScreen.dialogText().contains("请先绑定手机号"));
        // Confirming the dialog starts BoundMobileActivity, and no order reaches the server.
        PayScreen.tapDialogButton("确定");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoundMobileActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PayScreen.orders(user).isEmpty());
    }

    @Test
    public void signedOutItAsksToSignIn() {
        // No account is signed in here, so paying shows the sign-in dialog instead of making an
        // order.
        PayActivity activity = PayScreen.open(2, "科学添加辅食", "onDemand", 49);
        payBy(activity, R.id.radiobutton1);
        assertTrue(PayScreen.dialogText().contains("登录后才能购买"));
        PayScreen.tapDialogButton("确定");
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpiredLoginFailsTheOrder() {
        // The token was never issued by the server; a phone is set so the bind check passes and
        // the request reaches the server, which refuses it before any order string is handed to
        // PayTask.
        Preference.putString("token", "expired");
        Preference.putString("phone", "13800000000");
        payBy(PayScreen.open(2, "科学添加辅食", "onDemand", 49), R.id.radiobutton1);
        waitForToast("支付失败！");
        assertNull(ShadowPayTask.orderInfo);
    }

    @Test
    public void payingAnUnpaidOrderFromTheOrderListPaysThatOrder() {
        State.Order order = buyCourseByAlipay("支付失败");
        ShadowToast.reset();
        ShadowPayTask.reset();
        // The order's own id is passed as the object id, as the order list does, so the same order
        // is paid again.
        payBy(PayScreen.open(order.orderId, order.title, "onDemand", order.price), R.id.radiobutton1);
        waitForToast("支付失败");
        assertTrue(ShadowPayTask.orderInfo.contains("out_trade_no=\"" + order.orderId + "\""));
        // The server's last order still has that id, so paying again added no new order.
        assertEquals(order.orderId, TestServer.get().state.orders.get(TestServer.get().state.orders.size() - 1).orderId);
    }
}
