/*
 * Lets the user write a text review with a star rating for one course and post it. The course id
 * comes from the launching intent, or -1 when it is missing. The title bar's confirm action
 * rejects empty text and otherwise calls submitCourseComment, which posts the token, course id,
 * text and star count to "v1/207" and closes the screen on success. The rating bar copies each
 * picked value into a TextView, and MaxLengthWatcher keeps the text at most 300 characters.
 */
package com.torrario.mamainst.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrario.mamainst.R;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdPostRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.HdTitleBar;
import com.socks.library.KLog;

import io.techery.properratingbar.ProperRatingBar;
import io.techery.properratingbar.RatingListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WriteRatingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "WriteRatingActivity";

    private static final String KEY_COURSE_ID="key_course_id";
    /**
     * Course being rated; -1 when the intent has no id, and it is sent to the server as is.
     */
    private long courseId;

    private EditText contentEditText;

    private HdTitleBar hdTitleBar;

    private TextView ratingTextView;

    private ProperRatingBar ratingBar;

    public static void toWriteRatingActivity(Context context, long courseId) {
        Intent intent = new Intent(context, WriteRatingActivity.class);
        intent.putExtra(KEY_COURSE_ID, courseId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            courseId = getIntent().getLongExtra(KEY_COURSE_ID, -1);
        }
        setContentView(R.layout.activity_write_rating);
        initView();
        setListener();
    }

    private void initView() {
        hdTitleBar = (HdTitleBar) findViewById(R.id.title_bar);
        ratingBar=(ProperRatingBar)findViewById(R.id.properRatingBar);
        contentEditText = (EditText) findViewById(R.id.et_comment_content);
        // Caps the review at 300 characters while typing or pasting.
        contentEditText.addTextChangedListener(new MaxLengthWatcher(300, contentEditText));
        ratingTextView=(TextView)findViewById(R.id.txt_rating);
    }


    private void setListener() {
        hdTitleBar.setOnTitleBarClick(new HdTitleBar.OnTitleBarClick() {
            @Override
            public void onTitleBarClick(int clickType) {
                switch (clickType) {
                    case -1:
                        finish();
                        break;
                    case 1:
                        // Only empty text is rejected; text made only of spaces passes this check.
                        String content = contentEditText.getText().toString();
                        if (TextUtils.isEmpty(content)) {
                            Toast.makeText(WriteRatingActivity.this, R.string.comment_content_can_not_empty,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // The star count is read from the rating bar at submit time, not from
                            // the text shown in ratingTextView.
                            submitCourseComment(courseId, content,ratingBar.getRating());
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        ratingBar.setListener(new RatingListener() {
            @Override
            public void onRatePicked(ProperRatingBar ratingBar) {
                KLog.v("call onRatePicked ");
                ratingTextView.setText(ratingBar.getRating() + "");
            }
        });
    }

    /**
     * 发表课程评论
     *
     * @param courseId
     * @param content
     */
    private void submitCourseComment(long courseId, final String content,int star) {
        Map<String, String> params = new HashMap<String, String>();
        String token = Preference.getString("token");
        params.put("token", token);
        params.put("courseId", "" + courseId);
        params.put("content", content);
        params.put("star",""+star);

        // Progress is shown before the request is queued, and both callbacks hide it. Success
        // closes the screen; a server-reported failure shows a toast and keeps the text for
        // another try; a network error only hides the progress, with no message.
        showProgress();
        Request<JSONObject> volleyRequest = new HdPostRequest(DomainConstant.DOMAIN_NAME + "v1/207", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        WriteRatingActivity.this.hideProgress();
                        if (ParseUtils.isRequestSuccess(response)) {
                            WriteRatingActivity.this.finish();
                        } else {
                            Toast.makeText(WriteRatingActivity.this, R.string.comment_content_fail,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                WriteRatingActivity.this.hideProgress();
            }
        });
        volleyRequest.setTag(TAG);
        getRequestQueue().add(volleyRequest);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 监听输入文字数量
     */
    class MaxLengthWatcher implements TextWatcher {
        /**
         * Character limit and the field being watched; set once by the constructor.
         */
        private int maxLen = 0;
        private EditText editText = null;

        public MaxLengthWatcher(int maxLen, EditText editText) {
            this.maxLen = maxLen;
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Editable editable = editText.getText();
            int len = editable.length();
            // For example, pasting into 295 characters so the text reaches 310, with the cursor at
            // 310: the first 300 characters are kept and the cursor is clamped to 300. Truncation
            // keeps the head, so text inserted in the middle pushes off the tail rather than the
            // inserted part. The setText below fires this watcher again, but the length is then
            // 300, which stops the recursion.
            if (len > maxLen) {
                // The cursor is saved before setText, since replacing the text changes the
                // selection.
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                //截取新字符串
                String newStr = str.substring(0, maxLen);
                editText.setText(newStr);
                editable = editText.getText();
                //新字符串的长度
                int newLen = editable.length();
                //旧光标位置超过字符串长度
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                //设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);
            }

        }
    }

}
