/*
 * Robolectric tests of the web screens: the general one opened through WapActivity.toWapActivity,
 * and the VIP page. Setup logs in a fresh account and keeps its token; wap starts the screen from
 * a plain activity and builds it from the intent that call launched. The tests check which link is
 * loaded and which title shows for a type, and call the page's pay interface by reflection to see
 * the payment screen it starts. They also drive the web client by hand to check the progress
 * dialog and which links the VIP page keeps for itself.
 */
package com.torrario.mamainst.my;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.ui.MyVipDataActivity;
import com.torrario.mamainst.ui.PayActivity;
import com.torrario.mamainst.ui.WapActivity;
import com.torrario.mamainst.utils.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import static com.torrario.mamainst.my.My.started;
import static com.torrario.mamainst.Ui.string;
import static com.torrario.mamainst.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
    private String token;

    @Before
    public void logIn() {
        TestServer.get();
        My.logInNewUser();
        token = Preference.getToken();
    }

    private Activity wap(String link, String type) {
        // toWapActivity needs a caller activity, and any built one serves.
        Activity banner = Robolectric.buildActivity(Activity.class).setup().get();
        WapActivity.toWapActivity(banner, link, type);
        // started takes the launched intent, so the screen gets the link and type exactly as
        // toWapActivity packed them.
        return Robolectric.buildActivity(WapActivity.class, started(WapActivity.class)).setup().get();
    }

    /** Calls the page's pay.performPayFunctionOnAndroid(name, price), as its script does. */
    private Intent payFromPage(Activity screen, String name, double price) throws Exception {
        Object pay = shadowOf((WebView) screen.findViewById(R.id.webView)).getJavascriptInterface("pay");
        // Reflection with setAccessible reaches the method even if it or its class is not public.
        Method buy = pay.getClass().getDeclaredMethod("performPayFunctionOnAndroid", String.class, double.class);
        buy.setAccessible(true);
        buy.invoke(pay, name, price);
        return started(PayActivity.class);
    }

    @Test
    public void aVipLinkCarriesTheTokenAndItsPayCallOpensPayment() throws Exception {
        String link = DomainConstant.DOMAIN_NAME_M + "m/user/vipList";
        Activity screen = wap(link, "4");
        // Type "4" appends the login token as the only query parameter: with token t the loaded
        // url is the link followed by "?token=t".
        assertEquals(link + "?token=" + token,
                shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(string(R.string.title_app_name_vip_text),
                text(screen.getWindow().getDecorView(), R.id.tv_action_bar_center));

        Intent pay = payFromPage(screen, "年度会员", 365.0);
        // The pay call starts payment as a "vip" purchase carrying the page's name and price.
        assertEquals("vip", pay.getStringExtra("key_type"));
        assertEquals("年度会员", pay.getStringExtra("key_title"));
        assertEquals(365.0, pay.getDoubleExtra("key_price", 0), 0.001);
    }

    @Test
    public void otherLinksAreShownAsTheyAre() {
        String link = DomainConstant.DOMAIN_NAME_M + "m/news/detail?id=1";
        Activity screen = wap(link, "5");
        // Type "5" loads the link unchanged and shows the news title.
        assertEquals(link, shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(string(R.string.news_detail), text(screen.getWindow().getDecorView(), R.id.tv_action_bar_center));
    }

    @Test
    public void theVipPageShowsTheVipListAndItsPayCallOpensPayment() throws Exception {
        Activity screen = Robolectric.buildActivity(MyVipDataActivity.class).setup().get();
        assertEquals(DomainConstant.DOMAIN_NAME_M + "m/user/vipList?token=" + token,
                shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
        payFromPage(screen, "月度会员", 30.0);
    }

    @Test
    public void aPageLoadShowsProgressUntilItHasLoaded() {
        String link = DomainConstant.DOMAIN_NAME_M + "m/news/detail?id=1";
        FragmentActivity screen = (FragmentActivity) wap(link, "5");
        WebView web = screen.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // No page really loads, so the client's callbacks are called directly: the start must add
        // the progress dialog fragment and the finish must remove it.
        client.onPageStarted(web, link, null);
        Ui.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("loadingProgressDialog") != null);
        client.onPageFinished(web, link);
        Ui.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("loadingProgressDialog") == null);
    }

    @Test
    public void theVipPageOpensLinksOfItsOwnSiteOnly() {
        Activity screen = Robolectric.buildActivity(MyVipDataActivity.class).setup().get();
        WebView web = screen.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // shouldOverrideUrlLoading returns false for the VIP page's own site, so the web view
        // loads it, and true for another host, which the view then does not load itself.
        assertFalse(client.shouldOverrideUrlLoading(web, DomainConstant.DOMAIN_NAME_M + "m/appTerms"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://shop.example.org/vip"));
    }
}
