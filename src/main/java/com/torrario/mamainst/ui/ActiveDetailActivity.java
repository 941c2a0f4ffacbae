/*
 * Shows the details of one activity item. A caller starts the screen with an ActivePo through
 * startActiveDetailActivity, and onCreate takes only that item's id. requestActiveInfo then
 * fetches the full record from the server. The success callback parses the response data with Gson
 * into a new ActivePo and hands it to displayActiveInfo, which fills the cover image and the text
 * views. The request carries TAG so that onDestroy can cancel it, which keeps its callbacks from
 * reaching the views of a destroyed screen.
 */
package com.torrario.mamainst.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrario.mamainst.R;
import com.torrario.mamainst.data.ActivePo;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.utils.CourseUtils;
import com.torrario.mamainst.widget.HdTitleBar;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActiveDetailActivity extends BaseActivity {

    /**
     * Extra key shared by the starter and onCreate; both sides must use it for the parcelable to
     * be found.
     */
    private static final String KEY_EXTRA = "activePo";
    /**
     * Tag set on the detail request and passed to cancelAllRequest in onDestroy.
     */
    private static final String TAG = "ActiveDetailActivity";

    private HdTitleBar titleBar;
    private ImageView ivCover;
    private TextView txtAddress;
    private TextView txtTime;
    private TextView txtPrice;
    private TextView txtTitle;
    private TextView txtType;

    private WebView webView;

    /**
     * ActivePo travels as a parcelable extra, so the screen receives an unparcelled copy rather
     * than the caller's instance.
     */
    public static void startActiveDetailActivity(Context context,ActivePo activePo){
        Intent intent = new Intent(context,ActiveDetailActivity.class);
        intent.putExtra(KEY_EXTRA,activePo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_detail);

        // Views are bound before initData, so the response callback always has views to fill.
        initView();
        Intent intent = getIntent();
        if(intent!= null) {
            ActivePo activePo = intent.getParcelableExtra(KEY_EXTRA);
            // When the extra is missing, the screen shows only its layout and sends no request.
            if(activePo != null){
                initData(activePo);
            }
        }

    }

    private void initView(){
        titleBar = (HdTitleBar) findViewById(R.id.title_bar);
        ivCover = (ImageView) findViewById(R.id.iv_cover);
        txtAddress = (TextView) findViewById(R.id.txt_addr);
        txtTime = (TextView) findViewById(R.id.txt_time);
        txtPrice = (TextView) findViewById(R.id.txt_price);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtType = (TextView) findViewById(R.id.txt_way);
        webView = (WebView) findViewById(R.id.webView);

        titleBar.setOnTitleBarClick(new HdTitleBar.OnTitleBarClick() {
            @Override
            public void onTitleBarClick(int position) {
                // -1 is the title bar position this screen treats as back; any other position is
                // ignored.
                if(position == -1){
                    finish();
                }
            }
        });
    }

    private void initData(ActivePo activePo){
        // Only the id of the passed item is used; everything displayed comes from the server's
        // copy.
        requestActiveInfo(activePo.getId());
    }

    private void displayActiveInfo(ActivePo activePo){
        Glide.with(ActiveDetailActivity.this)
                .load(activePo.getCover())
                .centerCrop()
                .into(ivCover);
        txtAddress.setText(activePo.getAddress());
        txtTime.setText(activePo.getDateTime());
        txtType.setText(activePo.getType());
        txtTitle.setText(activePo.getTitle());
        // Zero or negative prices show the free-of-charge string, and anything above zero is
        // formatted into the rmb_price_text template. For example, 0.0 takes the first branch and
        // 12.5 takes the second.
        if(activePo.getPrice() <= 0.0){
            txtPrice.setText(getResources().getString(R.string.free_text));
        }else{
            String priceText = getResources().getString(R.string.rmb_price_text);
            String price = String.format(priceText,CourseUtils.getDoubleString(activePo.getPrice()));
            txtPrice.setText(price);
        }


    }


    private void requestActiveInfo(long activeId){
        Map<String, String> params = new HashMap<>();
        // The id is sent as the activeId query parameter.
        params.put("activeId", String.valueOf(activeId));
        HdGetRequest
                request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "files/test/active_detail", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgress();
                // A response the server marks as failed is dropped without a message once the
                // progress dialog is hidden.
                if (ParseUtils.isRequestSuccess(response)) {
                    String dataString = ParseUtils.parseDataJsonString(response);
                    Gson gson = new Gson();
                    // Gson returns null for a null or empty data string, and the check below
                    // guards against that.
                    ActivePo activePo = gson.fromJson(dataString,new TypeToken<ActivePo>(){}.getType());
                    if(activePo != null){
                        displayActiveInfo(activePo);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged, so the views keep their layout defaults.
                error.printStackTrace();
                KLog.w("VolleyError:" + error);
                hideProgress();
            }
        });
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending detail request so that its listener does not run after the activity
        // is gone.
        cancelAllRequest(TAG);
    }
}
