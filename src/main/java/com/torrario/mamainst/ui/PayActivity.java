/*
 * Runs the checkout for one purchasable item. The static launcher checks the payment type, records
 * it in the shared PayStoreInstance, and passes the id, title, picture, type and price as extras;
 * onCreate reads them back, registers the WeChat API and fills the screen. Pressing pay asks the
 * server to create an order (v1/500). Depending on the checked radio button, it then either
 * fetches Alipay parameters (v1/504) and runs PayTask on a worker thread whose result returns
 * through mHandler, or fetches WeChat parameters (v1/503) and hands a PayReq to the WeChat app.
 * Every Volley request is tagged with TAG so that onDestroy can cancel them together.
 */
package com.torrario.mamainst.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.torrario.mamainst.R;
import com.torrario.mamainst.data.OrderPo;
import com.torrario.mamainst.data.WeixinParamterPo;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.HdPostRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.pay.alipay.PayResult;
import com.torrario.mamainst.store.PayStoreInstance;
import com.torrario.mamainst.utils.CourseUtils;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.utils.SafeMD5;
import com.torrario.mamainst.widget.HdTitleBar;
import com.socks.library.KLog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付类.
 */
public class PayActivity extends BaseActivity implements HdTitleBar.OnTitleBarClick, View.OnClickListener {

    private ImageView ivCover;
    /**
     * Read from KEY_PRICE in onCreate and defaults to 0.0. It is only displayed: the order request
     * sends objectId and type, and the Alipay request takes its price from the server-created
     * order.
     */
    private double price;
    private String title;
    private String picUrl;
    private HdTitleBar titleBar;
    private TextView tvTitle;
    private TextView tvPrice;
    private Button btnPay;
    private RadioButton radioButtonAliPay;
    private RadioButton radioButtonWeChatPay;
    private RadioButton radioButtonBankPay;
    /**
     * Becomes -1 when the intent lacks the extra. It is sent as a decimal string in the order
     * request and is part of the signed string there.
     */
    private long objectId; // 传递过来的 objectId
    private String payType; // 传递过来的 type
    /**
     * Created and registered in onCreate before any click can reach requestWeChatPayParameter,
     * which calls sendReq on it.
     */
    private IWXAPI wechatApi;
    public static final String TAG = "PayActivity";

    /**
     * Extra keys shared by toPayActivity (writer) and onCreate (reader); a key renamed on one side
     * only makes the reader fall back to its defaults without any error.
     */
    private static final String KEY_PRICE = "key_price";
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_PIC_URL = "key_pic_url";
    private static final String KEY_TYPE ="key_type";
    private static final String KEY_OBJECT_ID = "key_object_id";

    /**
     * The what value the Alipay worker thread puts on its Message; mHandler ignores any other
     * value.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Throws RuntimeException when PayStoreInstance.checkType rejects the type, so the activity is
     * never started with such a type. Otherwise it writes the type and id into the shared store
     * before launching; the Alipay success path later sets that store's pay state to 1.
     */
    public static void toPayActivity(Context context, long objetId, String title, String type, String picUrl, double price) {
        if (!PayStoreInstance.getInstance().checkType(type)) {
            throw new RuntimeException("支付类型参数错误");
        }
        PayStoreInstance.getInstance().set(type, objetId, 0, "wexin");
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(KEY_OBJECT_ID, objetId);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_PIC_URL, picUrl);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_PRICE, price);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When extras are missing, objectId stays -1, price 0.0 and the strings null; initData
        // copes by skipping an empty title and picture.
        if (getIntent() != null) {
            objectId = getIntent().getLongExtra(KEY_OBJECT_ID, -1);
            title = getIntent().getStringExtra(KEY_TITLE);
            picUrl = getIntent().getStringExtra(KEY_PIC_URL);
            price = getIntent().getDoubleExtra(KEY_PRICE, 0.0);
            payType = getIntent().getStringExtra(KEY_TYPE);
        }
        setContentView(R.layout.activity_pay);
        //微信
        wechatApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Registers the same app id the API object was created with, once per activity instance,
        // before any PayReq can be sent.
        wechatApi.registerApp("YOUR_WECHAT_APP_ID");
        // initView must run before initData, because initData writes into tvPrice, tvTitle and
        // ivCover, which initView looks up.
        initView();
        initData();
    }

    private void initData() {
        final String priceString = getResources().getString(R.string.need_pay_price_text);
        // The value from CourseUtils.getDoubleString is the single argument for the placeholder in
        // the need_pay_price_text pattern.
        final String priceText = String.format(priceString, CourseUtils.getDoubleString(price));
        tvPrice.setText(priceText);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(picUrl)) {
            // Loaded only for a non-empty URL; otherwise the cover keeps whatever the layout gives
            // it.
            Glide.with(this).load(picUrl).into(ivCover);
        }
    }

    /**
     * 初始化组件.
     */
    private void initView() {
        ivCover = (ImageView) findViewById(R.id.iv_cover);
        titleBar = (HdTitleBar) findViewById(R.id.title_bar);
        titleBar.setOnTitleBarClick(this);
        btnPay = (Button) findViewById(R.id.btn_pay);
        btnPay.setOnClickListener(this);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        radioButtonAliPay = (RadioButton) findViewById(R.id.radiobutton1);
        radioButtonWeChatPay = (RadioButton) findViewById(R.id.radiobutton2);
        radioButtonBankPay = (RadioButton) findViewById(R.id.radiobutton3);
        radioButtonAliPay.setOnClickListener(this);
        radioButtonWeChatPay.setOnClickListener(this);
        radioButtonBankPay.setOnClickListener(this);
        // WeChat starts as the checked option; radioButtonClick keeps one option checked by
        // clearing the other two on each click.
        radioButtonWeChatPay.setChecked(true);
    }

    @Override
    public void onTitleBarClick(int position) {
        // Position -1 closes the page; every other title-bar position is ignored.
        switch (position) {
            case -1:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radiobutton1:
                radioButtonClick(v);
                break;
            case R.id.radiobutton2:
                radioButtonClick(v);
                break;
            case R.id.radiobutton3:
                radioButtonClick(v);
                break;
            case R.id.btn_pay:
                // Dispatch: with Alipay checked, an order is created with payTypeId 1; with bank
                // checked, only a toast appears; otherwise (WeChat), an order with payTypeId 3 is
                // created only when the is_need_hide_wechat string resource equals "Y", and a
                // toast appears in every other case.
                if (radioButtonAliPay.isChecked()) {
                    requestGenOrder(1); //生成订单
                } else if (radioButtonBankPay.isChecked()) {
                    Toast.makeText(this, "暂时不支持银联支付，请选择支付宝支付！", Toast.LENGTH_SHORT).show();
                } else {
                    if ("Y".equals(getString(R.string.is_need_hide_wechat))) {
                        requestGenOrder(3); //生成订单
                    } else {
                        Toast.makeText(this, "暂时不支持微信支付，请选择支付宝支付！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 多个选择按钮 单选实现.
     */
    private void radioButtonClick(View view) {
        // Compares the view by reference with the three fields, so only those buttons are handled;
        // the clicked button checks itself as a RadioButton does.
        if (view == radioButtonAliPay) {
            radioButtonWeChatPay.setChecked(false);
            radioButtonBankPay.setChecked(false);
        } else if (view == radioButtonWeChatPay) {
            radioButtonAliPay.setChecked(false);
            radioButtonBankPay.setChecked(false);
        } else if (view == radioButtonBankPay) {
            radioButtonAliPay.setChecked(false);
            radioButtonWeChatPay.setChecked(false);
        }
    }

    /**
     * 请求阿里支付参数.
     */
    @SuppressWarnings("ConstantConditions")
    private void requestAliPayParameter(OrderPo orderPo) {
        // requestGenOrder leaves its progress shown on success, so the hideProgress in either
        // callback below closes out the whole order-then-parameters chain.
        showProgress();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Preference.getToken()); // token
        params.put("orderNo", orderPo.getOrderId() + ""); // 用户 app 中创建的订单号
        params.put("description", orderPo.getTitle()); // 订单说明
        params.put("title", orderPo.getTitle()); // 商品标题
        // The amount comes from the server-created OrderPo, not from the price extra shown on
        // screen; like the order id, it is turned into a string by concatenation.
        params.put("price", orderPo.getPrice() + ""); // 支付金额
        String url = DomainConstant.DOMAIN_NAME + "v1/504";
        KLog.v(TAG, "orderNo : " + orderPo.getOrderId());
        // A POST to v1/504, while the order and WeChat requests use HdGetRequest.
        Request<JSONObject> request = new HdPostRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgress();
                if (ParseUtils.isRequestSuccess(response)) {
                    // The data part arrives as a string and is parsed again. A missing key makes
                    // getString throw JSONException, which is caught with only a stack trace, so
                    // no toast appears; progress is already hidden at that point.
                    String dataString = ParseUtils.parseDataJsonString(response);
                    try {
                        JSONObject objJson = new JSONObject(dataString);
                        if (objJson != null) {
                            String partner = objJson.getString("partner"); //PARTNER
                            String seller = objJson.getString("seller"); // SELLER
                            String rsa_private = objJson.getString("rsa_private"); // RSA_PRIVATE
                            String payInfo = objJson.getString("payInfo"); // PAY_INFO
                            aliPayParameter(partner, seller, rsa_private, payInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    KLog.d("PAY_GET", R.string.pay_eturn_error);
                    Toast.makeText(PayActivity.this, R.string.pay_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                e.printStackTrace();
                hideProgress();
                KLog.d("PAY_GET", R.string.pay_requst_error);
                Toast.makeText(PayActivity.this, R.string.pay_failed, Toast.LENGTH_SHORT).show();
            }
        });
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    /**
     * 阿里支付参数.
     *
     * @param partner      PARTNER
     * @param seller       SELLER
     * @param rsa_private  RSA_PRIVATE
     * @param payInfo      PAY_INFO
     */
    private void aliPayParameter(String partner, String seller, String rsa_private, final String payInfo) {
        // An empty partner, seller or rsa_private stops before the SDK is called and shows a
        // dialog whose confirm button finishes the activity.
        if (TextUtils.isEmpty(partner) || TextUtils.isEmpty(rsa_private) || TextUtils.isEmpty(seller)) {
            new AlertDialog.Builder(this).setTitle("警告").setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialoginterface, int i) {
                                    finish();
                                }
                            }).show();
            return;
        }
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The result
        // string goes back to the UI thread through mHandler with what set to SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在后台线程中调起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResult();
                    // The value from getResult is overwritten; only getResultStatus decides the
                    // branch below.
                    resultStatus = payResult.getResultStatus();
                    KLog.v("resultStatus: " + resultStatus);
                    // 判断resultStatus 为"9000"则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // On "9000" the shared store's pay state becomes 1 and the is_vip
                        // preference is set to true. "8000" only shows a pending-confirmation
                        // toast, and any other status, null included, shows failure.
                        PayStoreInstance.getInstance().setPayState(1);
                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        Preference.putBoolean("is_vip", true); // 是否是 vip
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * SDK支付用来标识交易号.
     */
    private String getOutTradeNo() {
        // Builds a 15-character key: the 10 digits of the MMddHHmmss pattern followed by the
        // decimal form of a random int, then cut to 15. With a random value of 987654321, the
        // first five characters "98765" are kept after the ten time digits. The random part must
        // contribute at least five characters for substring(0, 15) to succeed.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);
        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    private String getSignType() {
        // The quotes around RSA are part of the returned string.
        return "sign_type=\"RSA\"";
    }

    /**
     * 请求微信的支付参数.
     */
    @SuppressWarnings("ConstantConditions")
    private void requestWeChatPayParameter(String orderId) {
        showProgress();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Preference.getToken());
        // The parameter is named orderId here, while the Alipay request calls the same value
        // orderNo.
        params.put("orderId", orderId); //用户 app 中创建的订单号
        String url = DomainConstant.DOMAIN_NAME + "v1/503";
        KLog.v(TAG, "orderId : " + orderId);
        Request<JSONObject> request = new HdGetRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgress();
                if (ParseUtils.isRequestSuccess(response)) {
                    String dataString = ParseUtils.parseDataJsonString(response);
                    // Gson maps the data string into WeixinParamterPo, and each field is copied
                    // onto the SDK's PayReq unchanged, with packageValue taken from
                    // getPackageName. The sign comes from the server response; the client only
                    // forwards it.
                    WeixinParamterPo weixinParamterPo = new Gson().fromJson(dataString, WeixinParamterPo.class);
                    PayReq req = new PayReq();
                    req.appId = weixinParamterPo.getAppid();
                    req.partnerId = weixinParamterPo.getPartnerid();
                    req.prepayId = weixinParamterPo.getPrepayid();
                    req.nonceStr = weixinParamterPo.getNoncestr();
                    req.timeStamp = weixinParamterPo.getTimestamp();
                    req.packageValue = weixinParamterPo.getPackageName();
                    req.sign = weixinParamterPo.getSign();
                    KLog.v("WeixinParamterPo: " + weixinParamterPo);
                    // sendReq returning false means the request was not handed to the WeChat app,
                    // and only that case shows a toast here. No WeChat payment outcome is handled
                    // in this class.
                    boolean sendFlag = wechatApi.sendReq(req);
                    KLog.v("sendFlag : " + sendFlag + ", 正常调取微信 ？");
                    if (!sendFlag) {
                        Toast.makeText(PayActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    KLog.d("PAY_GET", "返回错误");
                    Toast.makeText(PayActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                e.printStackTrace();
                hideProgress();
                KLog.d("PAY_GET", "服务器请求错误");
                Toast.makeText(PayActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
            }
        });
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    /**
     * 请求生成订单.
     */
    private void requestGenOrder(final int payTypeId) {
        // The checks run in order. Without a token, a login prompt appears whose confirm button
        // opens LoginActivity. With a token but no phone, a bind-mobile prompt opens
        // BoundMobileActivity. Cancel (position -1) only dismisses the prompt. The order is
        // requested only when both values are present.
        Map<String, String> params = new HashMap<String, String>();
        //参数
        String token = Preference.getToken();
        String phone = Preference.getPhone();
        if (TextUtils.isEmpty(token)) {
            String loginMsg = getResources().getString(R.string.comment_attention_login_purchase_content);
            String cancelString = getResources().getString(R.string.cancel_text);
            String confirmString = getResources().getString(R.string.confirm_text);
            String dialogTitle = getResources().getString(R.string.login_dialog_title);
            AlertView mAlertViewExt = new AlertView(dialogTitle, loginMsg, cancelString, null,
                    new String[]{confirmString}, this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position == -1) {
                        ((AlertView) o).dismiss();
                    } else {
                        //跳转登录页面
                        Intent intent = new Intent(PayActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });
            mAlertViewExt.show();
        } else if (TextUtils.isEmpty(phone)) {
            String loginMsg = getResources().getString(R.string.comment_attention_bound_mobile_content);
            String cancelString = getResources().getString(R.string.cancel_text);
            String confirmString = getResources().getString(R.string.confirm_text);
            String dialogTitle = getResources().getString(R.string.login_dialog_title);
            AlertView mAlertViewExt = new AlertView(dialogTitle, loginMsg, cancelString, null,
                    new String[]{confirmString}, this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position == -1) {
                        ((AlertView) o).dismiss();
                    } else {
                        //跳转绑定手机号页面
                        Intent intent = new Intent(PayActivity.this, BoundMobileActivity.class);
                        startActivity(intent);
                    }
                }
            });
            mAlertViewExt.show();
        } else {
            // This progress is hidden here only on failure; on success the follow-up parameter
            // request hides it.
            showProgress();
            String type = payType;
            params.put("token", token);
            params.put("type", type);
            params.put("objectId", objectId + "");
            // The plain string is token, type and objectId joined in exactly this order, and it is
            // digested together with the token. For example, token abc, type t and objectId 7 give
            // "token=abc&type=t&objectId=7". Changing the order or format changes the signature.
            String signature = "token=" + token + "&type=" + type + "&objectId=" + objectId;
            params.put("signature", SafeMD5.getMD5str(token, signature));
            String url = DomainConstant.DOMAIN_NAME + "v1/500";
            Request<JSONObject> request = new HdGetRequest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (ParseUtils.isRequestSuccess(response)) {
                        String dataString = ParseUtils.parseDataJsonString(response);
                        // The order id (and for Alipay the price) from this response feeds the
                        // next request. payTypeId is captured as final so the callback can pick
                        // Alipay (1) or WeChat (3).
                        OrderPo orderPo = new Gson().fromJson(dataString, OrderPo.class);
                        if (payTypeId == 1) { // 阿里支付
                            requestAliPayParameter(orderPo);
                        } else if (payTypeId == 2) { // 银联支付

                        } else if (payTypeId == 3) { // 微信支付
                            requestWeChatPayParameter(orderPo.getOrderId() + "");
                        }
                    } else {
                        hideProgress();
                        Toast.makeText(PayActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    e.printStackTrace();
                    Toast.makeText(PayActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
                    hideProgress();
                }
            });
            // The shared TAG lets onDestroy cancel this request together with any parameter
            // request still pending.
            request.setTag(TAG);
            getRequestQueue().add(request);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with TAG, which covers each request this class queues.
        cancelAllRequest(TAG);
    }
}
