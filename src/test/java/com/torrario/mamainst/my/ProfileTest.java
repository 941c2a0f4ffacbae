/*
 * Robolectric tests of the profile settings screen and the editors it starts for a result. Setup
 * logs in a fresh account and builds the profile screen. edit clicks a row, takes the intent
 * started for a result, builds the editor from it and may prefill its text; save clicks the
 * editor's action-bar button; handBack waits for the editor to finish and delivers its result to
 * the profile. Assertions then read the server account, stored preferences and profile views,
 * while avatar tests feed gallery, camera and crop results by hand and outages or a refused token
 * check the failure paths.
 */
package com.torrario.mamainst.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrario.mamainst.R;
import com.torrario.mamainst.TestServer;
import com.torrario.mamainst.Ui;
import com.torrario.mamainst.ui.BoundMobileActivity;
import com.torrario.mamainst.ui.GenderActivity;
import com.torrario.mamainst.ui.LoginActivity;
import com.torrario.mamainst.ui.ModifiedDataActivity;
import com.torrario.mamainst.ui.ModifyPasswordActivity;
import com.torrario.mamainst.ui.MyProfileSettingActivity;
import com.torrario.mamainst.utils.Preference;

import courseserver.Outage;
import courseserver.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.torrario.mamainst.my.My.click;
import static com.torrario.mamainst.my.My.started;
import static com.torrario.mamainst.my.My.state;
import static com.torrario.mamainst.Ui.find;
import static com.torrario.mamainst.Ui.text;
import static com.torrario.mamainst.Ui.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The account as the server holds it, read directly to see what each save stored.
     */
    private State.Account account;
    private MyProfileSettingActivity profile;
    /**
     * The last editor intent, kept so handBack answers the same request that started the editor.
     */
    private Intent opened;

    @Before
    public void open() {
        TestServer.get();
        account = My.logInNewUser();
        profile = Robolectric.buildActivity(MyProfileSettingActivity.class).setup().get();
    }

    /** Opens the editor from the profile row, saves the text there and hands its result back. */
    private Activity edit(int rowId, Class<? extends Activity> editor, String text) {
        click(profile.findViewById(rowId));
        // Editors are started for a result, so the intent comes from that queue and not through
        // My.started.
        opened = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(editor.getName(), opened.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(editor, opened).setup().get();
        // A null text leaves the field as the editor filled it, which one test uses to see the
        // stored value.
        if (text != null) {
            ((TextView) screen.findViewById(R.id.et_comment_content)).setText(text);
        }
        return screen;
    }

    private void save(Activity screen) {
        click(screen.findViewById(R.id.tv_action_bar_right));
    }

    private void handBack(Activity screen) {
        // A save talks to the server before the editor finishes, so the result is only complete
        // once isFinishing holds.
        Ui.waitFor(screen::isFinishing);
        // Handing the editor's own result code and intent to the profile is what lets it refresh
        // its rows.
        shadowOf(profile).receiveResult(opened, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    @Test
    public void nicknameIsSavedOnTheServerAndShown() {
        Activity screen = edit(R.id.my_nickname_layout, ModifiedDataActivity.class, "豆豆妈妈");
        save(screen);
        handBack(screen);
        // The success toast, the server account, the profile row and the stored nickname must all
        // agree after one save.
        assertEquals(Ui.string(R.string.modify_contnet_succeed), ShadowToast.getTextOfLatestToast());
        assertEquals("豆豆妈妈", account.nickname);
        assertEquals("豆豆妈妈", text(profile.getWindow().getDecorView(), R.id.txt_nickname));
        assertEquals("豆豆妈妈", Preference.getString("nickname"));
        // the editor hands back the result code its caller sent as "resultCode"
        assertEquals(4, shadowOf(screen).getResultCode());
    }

    @Test
    public void signatureIsSavedAndTheEditorStartsFromTheStoredOne() {
        Activity screen = edit(R.id.my_sign_layout, ModifiedDataActivity.class, null);
        save(screen);
        // Saving the empty field shows this toast and leaves the editor open, so nothing is handed
        // back yet.
        toast(R.string.modify_password_contnet);
        assertFalse(screen.isFinishing());

        ((TextView) screen.findViewById(R.id.et_comment_content)).setText("爱读绘本");
        save(screen);
        handBack(screen);
        assertEquals("爱读绘本", account.intro);
        assertEquals("爱读绘本", Preference.getString("intro"));

        // A second edit with no prefilled text shows the saved signature, proving the editor
        // starts from the stored value.
        Activity again = edit(R.id.my_sign_layout, ModifiedDataActivity.class, null);
        assertEquals("爱读绘本", text(again.getWindow().getDecorView(), R.id.et_comment_content));
    }

    @Test
    public void aNicknameTheServerRefusesKeepsTheEditorOpen() {
        // A seventeen-character nickname, which this server refuses.
        Activity screen = edit(R.id.my_nickname_layout, ModifiedDataActivity.class, "一二三四五六七八九十一二三四五六七");
        save(screen);
        toast(R.string.modify_password_failure);
        assertFalse(screen.isFinishing());
        // The account keeps its first nickname, which equals its phone number.
        assertEquals(account.phone, account.nickname);
    }

    @Test
    public void genderIsSavedOnTheServerAndShown() {
        Activity screen = edit(R.id.my_gender_layout, GenderActivity.class, null);
        // Choosing female stores "0" on the server and in preferences and shows 女 on the profile.
        click(screen.findViewById(R.id.rb_my_female));
        save(screen);
        handBack(screen);
        assertEquals("0", account.sex);
        assertEquals("0", Preference.getString("sex"));
        assertEquals("女", text(profile.getWindow().getDecorView(), R.id.txt_gender));

        // Saving without clicking a button stores "1" and shows 男, so the earlier female choice is
        // not carried into the new editor.
        screen = edit(R.id.my_gender_layout, GenderActivity.class, null);
        save(screen);
        handBack(screen);
        assertEquals("1", account.sex);
        assertEquals("男", text(profile.getWindow().getDecorView(), R.id.txt_gender));
    }

    @Test
    public void aGenderTheServerCannotSaveSaysSo() {
        Activity screen = edit(R.id.my_gender_layout, GenderActivity.class, null);
        // The outage starts after the editor is built, so only the save request fails; the finally
        // ends it even when the toast never shows.
        Outage.begin(TestServer.get(), "v1/105");
        try {
            save(screen);
            toast(R.string.modify_password_failure);
        } finally {
            Outage.end(TestServer.get());
        }
        assertFalse(screen.isFinishing());
    }

    /** Picks a picture from the gallery through the avatar row and hands back the cropped one. */
    private void pickAndCrop(Bitmap cropped) {
        click(profile.findViewById(R.id.my_avatar_layout));
        // The avatar row opens a sheet dialog whose choices are found by their text.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(find(sheet, Ui.string(R.string.pick_image_from_galley)));
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());

        // The gallery answer carries this content uri, and the profile must pass the same uri on
        // to the crop intent.
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        // The profile takes the cropped bitmap from the "data" extra of the crop result.
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    @Test
    public void theAvatarPickedFromTheGalleryIsCroppedUploadedAndShown() {
        Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        pickAndCrop(cropped);
        toast(R.string.head_image_upload_success_text);

        // The server names the upload after the account id and keeps its bytes in uploads under
        // that path; the stored preference holds a full link ending in the same path.
        assertTrue(account.avatarUrl.startsWith("images/upload/avatar-" + account.id));
        assertNotNull(state().uploads.get(account.avatarUrl));
        assertTrue(Preference.getString("avatarUrl").endsWith(account.avatarUrl));
        ImageView avatar = profile.findViewById(R.id.iv_avatar);
        // A width of 250 shows that the cropped bitmap itself is displayed.
        assertEquals(250, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void theCameraRowTakesAPictureForCropping() {
        click(profile.findViewById(R.id.my_avatar_layout));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(find(sheet, Ui.string(R.string.pick_image_from_capture)));
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // with the card in, backing out of the camera crops nothing
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(profile).getNextStartedActivityForResult());
    }

    @Test
    public void anAvatarSentWithAnExpiredLoginAsksToLogInAgain() {
        // With this token the upload is refused, the user is asked to log in, and the account
        // keeps its empty avatar path.
        Preference.putString("token", "expired");
        pickAndCrop(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        toast(R.string.login_dialog_remind_content);
        assertEquals("", account.avatarUrl);
    }

    @Test
    public void phoneAndPasswordRowsOpenTheirScreens() {
        click(profile.findViewById(R.id.my_connect_layout));
        // The phone row starts its screen for a result while the password row starts plainly, so
        // each is checked from a different queue.
        assertEquals(BoundMobileActivity.class.getName(),
                shadowOf(profile).getNextStartedActivityForResult().intent.getComponent().getClassName());
        click(profile.findViewById(R.id.my_modification_pwd_layout));
        started(ModifyPasswordActivity.class);
    }

    @Test
    public void logoutClearsTheUserAndOpensLogin() {
        assertEquals(Ui.string(R.string.logout_text), text(profile.getWindow().getDecorView(), R.id.btn_logout));
        click(profile.findViewById(R.id.btn_logout));
        started(LoginActivity.class);
        // Logging out finishes the profile and empties the stored token, nickname and phone.
        assertTrue(profile.isFinishing());
        assertEquals("", Preference.getToken());
        assertEquals("", Preference.getString("nickname"));
        assertEquals("", Preference.getString("phone"));
    }
}
