/*
 * Lets a user view and edit account details kept in Preference (nickname, gender, phone, intro and
 * avatar) and log in or out. initData fills the screen from the stored values. Each row click
 * starts an editor activity for a result, and onActivityResult writes the returned text back to
 * Preference and to the view. The avatar goes from camera or gallery to the system crop, then to a
 * file on external storage, then to an AsyncTask upload with the token, whose response stores the
 * new avatar URL. Request codes are shared between startActivityForResult calls and the dispatch
 * in onActivityResult, so they must stay distinct.
 */
package com.torrario.mamainst.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.torrario.mamainst.R;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.FileUpload;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.utils.BitmapUtils;
import com.torrario.mamainst.utils.FileUtils;
import com.torrario.mamainst.utils.ImageLoader;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.HdTitleBar;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description："我的"--账号设置模块界面
 */
public class MyProfileSettingActivity extends BaseActivity implements View.OnClickListener, HdTitleBar.OnTitleBarClick {

    /**
     * Request codes for the avatar flow; they must not collide with the MY_AVTIVITY_* codes below,
     * because onActivityResult dispatches on requestCode alone.
     */
    private static final int REQUEST_TO_CAMERA = 0x01;
    private static final int REQUEST_TO_PHOTOALBUM = 0x02;
    private static final int REQUEST_TO_PHOTOCUTED = 0x03;

    /**
     * The camera writes to this name at the root of external storage; the file is read back for
     * cropping and deleted after the crop result.
     */
    private static final String fileName = "temp.jpg";
    /**
     * Directory and file name of the cropped avatar written for upload; doInBackground receives
     * PATH + "/" + AVATAR_FILE_NAME.
     */
    private static final String PATH = Environment.getExternalStorageDirectory().getPath() + "/motherCollege";
    private static final String AVATAR_FILE_NAME ="motherCollegeUserAvatar.jpg";

    /**
     * Request codes for the editor screens; codes 4 to 6 are also sent to the editor as its
     * "resultCode" extra.
     */
    private static final int MY_AVTIVITY_CONTENT = 5;
    private static final int MY_AVTIVITY_NICKNAME = 4;
    private static final int MY_AVTIVITY_SEX = 6;
    private static final int MY_AVTIVITY_ADDRESS = 7;
    private static final int MY_AVTIVITY_PHONE = 8;

    private HdTitleBar titleBar;
    private Button btnLogout;
    private View avatarLayout;
    private View signLayout;
    private View nicknameLayout;
    private View genderLayout;
    private View phoneOrEmailLayout;
    private View modificationPwdLayout;
    /**
     * Holds the captured photo so the crop branch of onActivityResult can delete it afterwards.
     */
    private File tempFile;
    private ImageView avatarImageView;
    private TextView txtNickname;
    private TextView txtGender;
    private TextView txtEmailOrPhone;

    /**
     * Sent to the multi-image selector as its preselected paths.
     */
    private ArrayList<String> selectedImageList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile_setting);

        initView();
        initData();
    }

    /**
     * Each value is shown only when it is stored and non-empty, so otherwise the layout's default
     * text stays. The avatar is loaded only when a token exists and falls back to the default
     * avatar drawable. Sex "1" shows 男 and any other non-empty value shows 女. With no token, the
     * logout button is relabelled as a login button.
     */
    private void initData() {
        if (!TextUtils.isEmpty(Preference.getToken())) {
            String avatarUrl = Preference.getString("avatarUrl");
            ImageLoader.loadCircleImage(this, avatarImageView, R.drawable.icon_default_avatar, avatarUrl);
        }
        if (!TextUtils.isEmpty(Preference.getString("nickname"))) {
            txtNickname.setText(Preference.getString("nickname"));
        }
        String sex = Preference.getString("sex");
        if (!TextUtils.isEmpty(sex)) {
            if ("1".equals(sex)) {
                txtGender.setText("男");
            } else {
                txtGender.setText("女");
            }
        }
        if (!TextUtils.isEmpty(Preference.getString("phone"))) {
            txtEmailOrPhone.setText(Preference.getString("phone"));
        }
        if (TextUtils.isEmpty(Preference.getToken())) {
            btnLogout.setText(R.string.title_login_text);
        } else {
            btnLogout.setText(R.string.logout_text);
        }

    }

    private void initView() {
        titleBar = (HdTitleBar) findViewById(R.id.title_bar);
        avatarLayout = findViewById(R.id.my_avatar_layout);
        nicknameLayout = findViewById(R.id.my_nickname_layout);
        signLayout = findViewById(R.id.my_sign_layout);
        genderLayout = findViewById(R.id.my_gender_layout);
        phoneOrEmailLayout = findViewById(R.id.my_connect_layout);
        modificationPwdLayout = findViewById(R.id.my_modification_pwd_layout);
        btnLogout = (Button) findViewById(R.id.btn_logout);
        txtNickname = (TextView) findViewById(R.id.txt_nickname);
        txtGender = (TextView) findViewById(R.id.txt_gender);
        txtEmailOrPhone = (TextView) findViewById(R.id.txt_phone_or_email);
        avatarImageView = (ImageView) findViewById(R.id.iv_avatar);

        // The activity itself handles the title bar and every row and button click.
        titleBar.setOnTitleBarClick(this);
        avatarLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        phoneOrEmailLayout.setOnClickListener(this);
        modificationPwdLayout.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_avatar_layout:
                popupImageSelectorFromBottom();
                break;
            case R.id.my_nickname_layout:
                // Nickname and description share ModifiedDataActivity; only the modifyType extra
                // and the request code differ.
                startToModifiedDataActivity("nickname", MY_AVTIVITY_NICKNAME);
                break;
            case R.id.my_sign_layout:
                startToModifiedDataActivity("description", MY_AVTIVITY_CONTENT);
                break;
            case R.id.my_gender_layout:
                startToGenderActivity("sex", MY_AVTIVITY_SEX);
                break;
            case R.id.my_modification_pwd_layout:
                // Changing the password needs a token; without one, only a toast is shown.
                if (TextUtils.isEmpty(Preference.getToken())) {
                    Toast.makeText(this, R.string.login_please_go_on, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intentModify = new Intent(this, ModifyPasswordActivity.class);
                    startActivity(intentModify);
                }

                break;
            case R.id.my_connect_layout:
                Intent intentBound = new Intent(this, BoundMobileActivity.class);
                // Started under MY_AVTIVITY_PHONE, so the returned "resultText" replaces the
                // stored phone.
                startActivityForResult(intentBound, MY_AVTIVITY_PHONE);
                break;
            case R.id.btn_logout:
                // Preference is cleared before the login screen opens, so both logout and the
                // no-token login path start from empty stored data; finish removes this screen
                // from the back stack.
                Intent intentLogin = new Intent(MyProfileSettingActivity.this, LoginActivity.class);
                Preference.clearData();
                startActivity(intentLogin);
                finish();
                break;
        }
    }

    /**
     * The request code is also sent as the "resultCode" extra; onActivityResult matches the reply
     * by the same code and reads its "resultText" extra.
     */
    private void startToGenderActivity(String modifyType, int resultCode) {
        Intent intent = new Intent(this, GenderActivity.class);
        intent.putExtra("modifyType", modifyType);
        intent.putExtra("resultCode", resultCode);
        startActivityForResult(intent, resultCode);
    }

    /**
     * Same contract as startToGenderActivity: code 4 edits the nickname, and code 5 edits the
     * description, which is stored as "intro".
     */
    private void startToModifiedDataActivity(String modifyType, int resultCode) {
        Intent intent = new Intent(this, ModifiedDataActivity.class);
        intent.putExtra("modifyType", modifyType);
        intent.putExtra("resultCode", resultCode);
        startActivityForResult(intent, resultCode);
    }

    private void startToMultiImageSelectorActivity() {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // whether show camera
        intent.putExtra("show_camera", true);
        // max select image amount
        intent.putExtra("max_select_count", 9);
        // select mode
        intent.putExtra("select_count_mode", 0);
        // default select images (support array list)
        intent.putStringArrayListExtra("default_list", selectedImageList);
        startActivityForResult(intent, 0x0A);
    }

    @Override
    public void onTitleBarClick(int position) {
        switch (position) {
            case -1:
                finish();
                break;
        }
    }

    /**
     * 调用摄像头拍照
     *
     * @param view
     */
    public void toCamera(View view) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 动作：图像捕捉
        // Without mounted storage no EXTRA_OUTPUT is set, and onActivityResult then shows the
        // missing-SD toast instead of cropping.
        if (isExistSd()) {
            // 设置图片文件路径
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName)));
        }
        startActivityForResult(intent, REQUEST_TO_CAMERA);// 这里通过startActivityResult()进行跳转
    }

    /**
     * 从本地相册中获取图片
     *
     * @param view
     */
    public void toPhotoAlbum(View view) {
        // 调用系统图库
        Intent intent = new Intent(Intent.ACTION_PICK);
        // The chosen image's URI comes back in data.getData() and goes straight to cutImage.
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_TO_PHOTOALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handled outside the data check: the photo is read from the file named by fileName, not
        // from the returned Intent, so this branch runs even when data is null.
        if (requestCode == REQUEST_TO_CAMERA && resultCode == RESULT_OK) {
            // 获取SD卡中的图片
            if (isExistSd()) {
                // Rebuilt from the same path toCamera passed as EXTRA_OUTPUT, and kept in the
                // field for deletion after cropping.
                tempFile = new File(Environment.getExternalStorageDirectory(), fileName);
                cutImage(Uri.fromFile(tempFile));
            } else {
                Toast.makeText(MyProfileSettingActivity.this, "SD卡不存在，图片保存失败", Toast.LENGTH_SHORT).show();
            }
        }

        // Every other result needs the returned Intent; editor replies are read from the
        // "resultText" extra, and an empty value leaves stored data unchanged.
        if (data != null){
            if (requestCode == MY_AVTIVITY_PHONE) {
                String result = data.getExtras().getString("resultText");
                if (!TextUtils.isEmpty(result)) {
                    Preference.putString("phone", result);
                    txtEmailOrPhone.setText(result);
                }
            } else if (requestCode == MY_AVTIVITY_SEX) {
                String result = data.getExtras().getString("resultText");
                if (!TextUtils.isEmpty(result)) {
                    // The gender screen's "true" is stored as "1" and anything else as "0",
                    // matching the mapping initData uses for display.
                    if (result.equals("true")) {
                        Preference.putString("sex", "1");
                        txtGender.setText("男");
                    } else {
                        txtGender.setText("女");
                        Preference.putString("sex", "0");
                    }
                }
            } else if (requestCode == MY_AVTIVITY_NICKNAME) {
                String result = data.getExtras().getString("resultText");
                if (!TextUtils.isEmpty(result)) {
                    txtNickname.setText(result);
                    Preference.putString("nickname", result);
                }
            } else if (requestCode == MY_AVTIVITY_CONTENT) {
                String result = data.getExtras().getString("resultText");
                if (!TextUtils.isEmpty(result)) {
                    // Only stored, not shown; this screen has no view for the intro.
                    Preference.putString("intro", result);
                }
            } else if (requestCode == REQUEST_TO_PHOTOALBUM) {
                //从本地相册选择图片
                if (data != null) {
                    Uri uri = data.getData();
                    cutImage(uri);
                }
            } else if (requestCode == REQUEST_TO_PHOTOCUTED) {
                // 取得SDCard图片路径做显示
                Bitmap bitmap = data.getParcelableExtra("data");
                // A crop result without an inline bitmap ends handling here and leaves the avatar
                // unchanged.
                if (bitmap == null) {
                    return;
                }
                avatarImageView.setImageBitmap(bitmap);

                // 存储原始图片至本地磁盘上，便于上传用
                boolean isSuccess = FileUtils.generateFile(BitmapUtils.bitmap2Bytes(bitmap), PATH, AVATAR_FILE_NAME);
                KLog.v("generate file is success ? " +isSuccess);
                // 上传头像
                if (isSuccess) {
                    // The upload runs off the UI thread. onPostExecute starts from the success
                    // text and switches to the failure text for an empty response or a non-success
                    // code, or to the login reminder when the parsed code is 999996.
                    AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            // The progress indicator is hidden before any response is parsed,
                            // whatever the outcome.
                            hideProgress();
                            int resId = R.string.head_image_upload_success_text;
                            if (TextUtils.isEmpty(s)) {
                                resId = R.string.head_image_upload_fail_text;
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    boolean isSuccess = ParseUtils.isRequestSuccess(jsonObject);
                                    if (isSuccess) {
                                        JSONObject jsonData = ParseUtils.parseDataJSONObject(jsonObject);
                                        // The "coverS" field of the response data becomes the
                                        // stored avatar URL that initData loads next time.
                                        String avatarUrl = jsonData.getString("coverS");
                                        Preference.putString("avatarUrl", avatarUrl);
                                    } else {
                                        int responseCode = ParseUtils.responseParseCode(jsonObject);
                                        // 999996：登录失效
                                        if (999996 == responseCode) {
                                            resId = R.string.login_dialog_remind_content;
                                        } else {
                                            resId = R.string.head_image_upload_fail_text;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            String msg = getResources().getString(resId);
                            Toast.makeText(MyProfileSettingActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }

                        @Override
                        protected String doInBackground(String... params) {
                            String requestUrl = null;
                            try {
                                // The token goes as a text field, alongside the file field
                                // "cover", in one FileUpload request to "v1/106" under
                                // DOMAIN_NAME.
                                String token = Preference.getString("token");
                                KLog.v("call doInBackground : filePath = " + params[0]);
                                requestUrl = DomainConstant.DOMAIN_NAME + "v1/106";
                                FileUpload fileUpload = new FileUpload(requestUrl);
                                fileUpload.addTextParameter("token", token);
                                fileUpload.addFileParameter("cover",new File(params[0]));
                                String res = fileUpload.upload();
                                KLog.v("call doInBackground end. res = " + res);
                                return res;
                            } catch (Exception e) {
                                e.printStackTrace();
                                KLog.w("Upload fail : " + e);
                            }
                            // Any exception yields null, which onPostExecute treats as an upload
                            // failure.
                            return null;
                        }
                    };
                    // The same location that generateFile wrote to above.
                    String filePath = PATH + "/" + AVATAR_FILE_NAME ;
                    asyncTask.execute(filePath);
                }

                try {
                    // 删除拍照缓存文件，减少占用资源
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 判断sdcard是否被挂载
     */
    private boolean isExistSd() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 有存储的SDCard
            return true;
        } else {
            return false;
        }
    }

    public void cutImage(Uri uri) {
        //调用系统剪切功能
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        //设置裁剪
        intent.putExtra("crop", "true");
        //剪裁纵横比，1:1：正方形
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //设置剪裁图片大小，250：250
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);

        //设置图片格式
        intent.putExtra("outputFormat", "JPEG");
        //取消人脸识别功能
        intent.putExtra("noFaceDetection", true);
        //开启带返回值的调用
        intent.putExtra("return-data", true);

        // Handled under REQUEST_TO_PHOTOCUTED, where the 250×250 bitmap is read from the "data"
        // extra.
        startActivityForResult(intent, REQUEST_TO_PHOTOCUTED);
    }

    private void popupImageSelectorFromBottom() {
        String cancel = getResources().getString(R.string.cancel_text);
        String[] options = {
                getResources().getString(R.string.pick_image_from_capture),
                getResources().getString(R.string.pick_image_from_galley)};
        // Option index 0 starts the camera and 1 the gallery, matching the order of options;
        // position -1 does nothing.
        AlertView alertView = new AlertView(null, null, cancel, options, null, this, AlertView.Style.ActionSheet, new OnItemClickListener(){
            @Override
            public void onItemClick(Object o, int position){

                switch(position) {
                    case -1:
                        break;
                    case 0:
                        toCamera(null);
                        break;
                    case 1:
                        toPhotoAlbum(null);
                        break;
                }

            }
        });
        alertView.show();
    }

}
