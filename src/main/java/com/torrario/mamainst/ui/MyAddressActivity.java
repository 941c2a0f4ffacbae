/*
 * Lets the user edit and save an address. initData pre-fills the field from the saved preference.
 * Title bar position 1 runs saveAddress, which rejects a blank entry, stores the trimmed text
 * under KEY_ADDRESS and returns it to the caller as a RESULT_OK extra.
 */
package com.torrario.mamainst.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.torrario.mamainst.R;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.HdTitleBar;

/**
 * 我的地址：输入并保存用户的地址，保存后把地址返回给打开它的界面
 */
public class MyAddressActivity extends BaseActivity {

    /**
     * Serves as both the preference key and the result extra name, so callers read the address
     * back with this same constant.
     */
    public static final String KEY_ADDRESS = "address";

    private HdTitleBar hdTitleBar;
    private EditText addressEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);
        initView();
        initData();
    }

    private void initView() {
        hdTitleBar = (HdTitleBar) findViewById(R.id.title_bar);
        addressEditText = (EditText) findViewById(R.id.et_my_address);
        hdTitleBar.setOnTitleBarClick(new HdTitleBar.OnTitleBarClick() {
            @Override
            public void onTitleBarClick(int position) {
                if (position == -1) {
                    finish();
                } else if (position == 1) {
                    saveAddress();
                }
            }
        });
    }

    private void initData() {
        // The field is filled only when a non-empty value was saved; otherwise it keeps the
        // layout's initial content.
        String address = Preference.getString(KEY_ADDRESS);
        if (!TextUtils.isEmpty(address)) {
            addressEditText.setText(address);
        }
    }

    private void saveAddress() {
        // The text is trimmed first, so input made only of spaces counts as empty. It is rejected
        // with a toast and the screen stays open.
        String address = addressEditText.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            Toast.makeText(this, R.string.my_address_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Preference.putString(KEY_ADDRESS, address);
        Toast.makeText(this, R.string.my_address_saved, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.putExtra(KEY_ADDRESS, address);
        // The saved address goes back under KEY_ADDRESS for a caller that started this screen for
        // a result.
        setResult(RESULT_OK, intent);
        finish();
    }
}
