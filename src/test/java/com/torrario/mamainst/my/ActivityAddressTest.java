/*
 * Checks the user's activities list and its detail screen, the address editor and the collection
 * menu. Each test runs against the test server with a login set up before it. Where one screen
 * opens another, the next one is built from the intent obtained for it. Detail screens fill in
 * from a server answer, so each check waits for the title before reading the other fields.
 */
package com.torrario.mamainst.my;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.data.ActivePo;
import com.torrario.mamainst.ui.ActiveDetailActivity;
import com.torrario.mamainst.ui.MyActivityActivity;
import com.torrario.mamainst.ui.MyAddressActivity;
import com.torrario.mamainst.ui.MyCollectionActivity;
import com.torrario.mamainst.ui.MyCourseActivity;
import com.torrario.mamainst.utils.CourseUtils;
import com.torrario.mamainst.utils.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.torrario.mamainst.my.My.click;
import static com.torrario.mamainst.my.My.started;
import static com.torrario.mamainst.my.My.state;
import static com.torrario.mamainst.Ui.string;
import static com.torrario.mamainst.Ui.text;
import static com.torrario.mamainst.Ui.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityAddressTest {

    @Before
    public void logIn() {
        TestServer.get();
        My.logInNewUser();
    }

    @Test
    public void myActivitiesListsTheServersActivitiesAndEachOpensItsDetail() {
        MyActivityActivity screen = Robolectric.buildActivity(MyActivityActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        // The list must hold exactly as many rows as the server has activities.
        int all = state().list("activities").size();
        Ui.waitFor(() -> list.getAdapter().getCount() == all);
        // Robolectric does not lay out list children on its own. Populating them makes getChildAt
        // return the row views.
        shadowOf(list).populateItems();
        ActivePo second = (ActivePo) list.getAdapter().getItem(1);
        assertEquals(second.getTitle(), text(list.getChildAt(1), R.id.txt_title));

        // Tapping the second row must open the detail of that same activity. Its title, address,
        // time and type must all match the item.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = started(ActiveDetailActivity.class);
        ActiveDetailActivity detail = Robolectric.buildActivity(ActiveDetailActivity.class, opened).setup().get();
        View root = detail.getWindow().getDecorView();
        // The detail fills from an answer, so the test waits until the title matches before
        // reading the other fields.
        Ui.waitFor(() -> second.getTitle().equals(text(root, R.id.txt_title)));
        assertEquals(second.getAddress(), text(root, R.id.txt_addr));
        assertEquals(second.getDateTime(), text(root, R.id.txt_time));
        assertEquals(second.getType(), text(root, R.id.txt_way));
    }

    /** The detail screen opened with this activity, once its answer is shown. */
    private View detailOf(Activity from, ActivePo active) {
        // The detail is launched through the app's own starter, then built from the intent it
        // launched, so both the starter and the screen are exercised.
        ActiveDetailActivity.startActiveDetailActivity(from, active);
        ActiveDetailActivity detail = Robolectric.buildActivity(ActiveDetailActivity.class,
                started(ActiveDetailActivity.class)).setup().get();
        View root = detail.getWindow().getDecorView();
        Ui.waitFor(() -> active.getTitle().equals(text(root, R.id.txt_title)));
        return root;
    }

    @Test
    public void aFreeActivityShowsFreeAndAPricedOneItsPrice() {
        MyActivityActivity screen = Robolectric.buildActivity(MyActivityActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        Ui.waitFor(() -> list.getAdapter().getCount() > 1);
        ActivePo free = (ActivePo) list.getAdapter().getItem(0);
        ActivePo priced = (ActivePo) list.getAdapter().getItem(1);
        // This guards the test's premise that item 0 is free and item 1 is priced. Without it the
        // two checks below would prove nothing.
        assertTrue(free.getPrice() <= 0 && priced.getPrice() > 0);
        assertEquals(string(R.string.free_text), text(detailOf(screen, free), R.id.txt_price));
        // The expected line is the rmb template filled with the price as CourseUtils renders it,
        // so the format is not written out by hand here.
        assertEquals(String.format(string(R.string.rmb_price_text), CourseUtils.getDoubleString(priced.getPrice())),
                text(detailOf(screen, priced), R.id.txt_price));
    }

    @Test
    public void theAddressEnteredIsKeptAndHandedBack() {
        MyAddressActivity address = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
        EditText field = address.findViewById(R.id.et_my_address);
        // Saving with an empty field shows the empty-address toast and keeps the screen open.
        click(address.findViewById(R.id.tv_action_bar_right));
        toast(R.string.my_address_empty);
        assertFalse(address.isFinishing());

        field.setText("上海市徐汇区漕溪北路88号");
        click(address.findViewById(R.id.tv_action_bar_right));
        // A filled field closes the screen with RESULT_OK. It hands the address back under the
        // extra "address" and stores it in the preferences under the same key.
        assertTrue(address.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());
        assertEquals("上海市徐汇区漕溪北路88号", shadowOf(address).getResultIntent().getStringExtra("address"));
        assertEquals("上海市徐汇区漕溪北路88号", Preference.getString("address"));

        // A new editor shows the stored address already filled in.
        MyAddressActivity again = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
        assertEquals("上海市徐汇区漕溪北路88号", ((EditText) again.findViewById(R.id.et_my_address)).getText().toString());
    }

    @Test
    public void theCollectionRowsOpenMyCoursesAndMyActivities() {
        MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        // Each row of the collection menu must launch its own screen.
        click(collection.findViewById(R.id.my_course_layout));
        started(MyCourseActivity.class);
        click(collection.findViewById(R.id.my_active_layout));
        started(MyActivityActivity.class);
    }
}
