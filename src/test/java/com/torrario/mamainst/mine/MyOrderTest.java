/*
 * Checks the orders screen, whose pager holds one list each for course, live and VIP orders.
 * Orders are put into the server state with a paid flag, and a tab is chosen through tab(). Its
 * rows are then checked for title, price, paid label, paging, refresh, taps and failure handling.
 * One test cuts a server path with an outage that its finally block ends, and another destroys the
 * screen while holding the state's lock.
 */
package com.torrario.mamainst.mine;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.ui.MyOrderActivity;
import com.torrario.mamainst.widget.RefreshListView;

import courseserver.Outage;
import courseserver.State;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandlerHook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** My orders: the course, live and VIP tabs with their paid state, paging, refresh and paying. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderTest {

    @Before
    public void startServer() {
        TestServer.get();
    }

    private static RefreshListView tab(MyOrderActivity activity, int index) {
        // Changing the page and then idling lets that tab's fragment create its view before its
        // list is looked up.
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(index);
        Ui.idle(100);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.listView);
    }

    @Test
    public void eachTabListsTheUsersOrdersWithTheirPaidState() {
        State.Account account = Mine.login();
        Mine.order(account, "onDemand", 5, "课程订单", 99, true);
        Mine.order(account, "live", 2, "直播订单", 30, false);
        Mine.order(account, "vip", 1, "VIP年卡", 198, true);
        // This is another account's order of the same type and must not show: the course tab holds
        // a single row.
        Mine.order(Mine.newAccount(), "onDemand", 7, "别人的订单", 199, false);
        MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();

        RefreshListView course = tab(activity, 0);
        Mine.waitRows(course, 1);
        View row = Mine.row(course, 0);
        assertEquals("课程订单", Mine.text(row, R.id.tv_my_order_content));
        // The price shows a ¥ sign and two decimals. A true paid flag shows as 已支付, and the false
        // one on the live order shows as 未支付.
        assertEquals("¥99.00", Mine.text(row, R.id.tv_my_order_price));
        assertEquals("已支付", Mine.text(row, R.id.tv_my_order_ispay));

        RefreshListView live = tab(activity, 1);
        Mine.waitRows(live, 1);
        assertEquals("直播订单", Mine.text(Mine.row(live, 0), R.id.tv_my_order_content));
        assertEquals("未支付", Mine.text(Mine.row(live, 0), R.id.tv_my_order_ispay));

        RefreshListView vip = tab(activity, 2);
        Mine.waitRows(vip, 1);
        assertEquals("VIP年卡", Mine.text(Mine.row(vip, 0), R.id.tv_my_order_content));
    }

    @Test
    public void thePaidStateChoosesWhatATapDoes() {
        State.Account account = Mine.login();
        State.Order unpaid = Mine.order(account, "live", 2, "未付直播", 30, false);
        Mine.order(account, "live", 3, "已付直播", 40, true);
        MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        RefreshListView live = tab(activity, 1);
        // The paid order, added last, sits in row 0, and the unpaid one sits in row 1.
        Mine.waitRows(live, 2);

        // Tapping a paid order starts nothing.
        Mine.row(live, 0).findViewById(R.id.rl_my_order).performClick();
        assertNull(Mine.started(activity));

        Mine.row(live, 1).findViewById(R.id.rl_my_order).performClick();
        Intent pay = Mine.started(activity);
        assertEquals(".ui.PayActivity", pay.getComponent().getShortClassName());
        // The pay screen gets the order's own id rather than the live item's id 2, together with
        // the type and the title.
        assertEquals(unpaid.orderId, pay.getLongExtra("key_object_id", 0));
        assertEquals("live", pay.getStringExtra("key_type"));
        assertEquals("未付直播", pay.getStringExtra("key_title"));
    }

    @Test
    public void everyTabPagesToItsEnd() {
        State.Account account = Mine.login();
        for (int i = 1; i <= 12; i++) {
            Mine.order(account, "onDemand", 5, "课程" + i, 99, false);
            Mine.order(account, "live", 2, "直播" + i, 30, false);
            Mine.order(account, "vip", 1, "VIP" + i, 198, false);
        }
        MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        String[] names = {"课程", "直播", "VIP"};
        String[] types = {"onDemand", "live", "vip"};
        for (int t = 0; t < 3; t++) {
            RefreshListView list = tab(activity, t);
            // Twelve orders per type give a page of ten and then a short page of two. Row 11 is
            // the first order made, whose title ends in 1.
            Mine.waitRows(list, 10);
            Mine.scrollToEnd(list);
            Mine.waitRows(list, 12);
            assertEquals(names[t] + "1", Mine.text(Mine.row(list, 11), R.id.tv_my_order_content));
            assertTrue(list.getFirstVisiblePosition() > 0); // the next page keeps the list where it was

            // the short page was the last: another order on the server is not asked for
            Mine.order(account, types[t], 1, "新订单", 10, false);
            // A thirteenth order now sits on the server. The count staying at 12 after the idle is
            // what shows that no page was fetched.
            Mine.scrollToEnd(list);
            Ui.idle(500);
            assertEquals(12, Mine.rows(list));
        }
    }

    @Test
    public void refreshShowsANewOrder() {
        State.Account account = Mine.login();
        Mine.order(account, "vip", 1, "VIP年卡", 198, true);
        MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        RefreshListView vip = tab(activity, 2);
        Mine.waitRows(vip, 1);

        Mine.order(account, "vip", 1, "VIP续费", 198, false);
        // The pull is made on the frame that holds the list. The new order comes first and shows
        // as unpaid.
        Mine.pull(((View) vip.getParent()).findViewById(R.id.ptr_frame));
        Mine.waitRows(vip, 2);
        assertEquals("VIP续费", Mine.text(Mine.row(vip, 0), R.id.tv_my_order_content));
        assertEquals("未支付", Mine.text(Mine.row(vip, 0), R.id.tv_my_order_ispay));
    }

    @Test
    public void aFailedLoadOrRefreshEndsItsSpinner() {
        Mine.login();
        MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        // The outage begins after the screen is built, so each failure below comes from a pull or
        // from the VIP tab's first load.
        Outage.begin(TestServer.get(), "v1/501");
        try {
            for (int t = 0; t < 3; t++) {
                PtrFrameLayout frame = (PtrFrameLayout) tab(activity, t).getParent();
                AtomicBoolean ended = new AtomicBoolean();
                // The hook's reset runs when the frame completes its refresh. The flag therefore
                // turns true only once the failed pull has ended its spinner.
                frame.setRefreshCompleteHook(new PtrUIHandlerHook() {
                    @Override
                    public void run() {
                    }

                    @Override
                    public void reset() { // refreshComplete's first step
                        ended.set(true);
                    }
                });
                Mine.pull(frame);
                Ui.waitFor(ended::get);
            }
            // the VIP tab's first load, under the outage too, hides its progress dialog
            Fragment vip = ((FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter()).getItem(2);
            // The loading dialog is looked up by its tag in the VIP fragment's child manager. No
            // fragment under that tag means it was dismissed.
            assertNull(vip.getChildFragmentManager().findFragmentByTag("loadingProgressDialog"));
            // a scroll to the end after that failed first load asks again instead of failing
            Mine.scrollToEnd(tab(activity, 2));
        } finally {
            // Ending the outage in the finally block means it never outlasts this test, even when
            // an assertion fails.
            Outage.end(TestServer.get());
        }
    }

    @Test
    public void leavingBeforeTheOrdersArriveDropsTheirAnswers() {
        Mine.login();
        // the server answers only once the screen is gone
        synchronized (Mine.state()) {
            // Holding the state's lock keeps the server from answering while the screen is
            // created, paused, stopped and destroyed. The answers therefore reach a screen that is
            // already gone.
            ActivityController<MyOrderActivity> controller = Robolectric.buildActivity(MyOrderActivity.class).setup();
            controller.pause().stop().destroy();
        }
        // The idle gives those late answers time to be handled. The test passes if dropping them
        // throws nothing.
        Ui.idle(500);
    }
}
