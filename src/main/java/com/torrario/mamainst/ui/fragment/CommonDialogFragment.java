/*
 * Two-button confirmation dialog. newInstance stores the message and both button labels in the
 * argument bundle, and onCreateView reads them back into the dialog_common layout. Clicks on
 * either button go to an OnDialogClickListener set by the caller, or just dismiss the dialog when
 * none is set. The dialog must be built through newInstance, because onCreateView reads
 * getArguments without a null check.
 */
package com.torrario.mamainst.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.torrario.mamainst.R;

/**
 * 两个按钮的公用dialog
 */
public class CommonDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Bundle keys shared by newInstance and onCreateView; changing one side alone leaves that text
     * unset.
     */
    private static final String KYE_CONTENT = "content";
    private static final String KYE_LEFT_TEXT = "leftText";
    private static final String KYE_RIGHT_TEXT = "rightText";

    private OnDialogClickListener onDialogClickListener;


    public static CommonDialogFragment newInstance(@Nullable String content, String leftText, String rightText) {
        CommonDialogFragment dialog = new CommonDialogFragment();
        Bundle bundle = new Bundle();
        // A null content is stored as is and shows as empty text.
        bundle.putString(KYE_CONTENT, content);
        bundle.putString(KYE_LEFT_TEXT, leftText);
        bundle.putString(KYE_RIGHT_TEXT, rightText);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//此行关闭标题显示
        View rootView = inflater.inflate(R.layout.dialog_common, container, false);
        TextView leftTextView = (TextView) rootView.findViewById(R.id.txt_cancel);
        TextView rightTextView = (TextView) rootView.findViewById(R.id.txt_pay);
        TextView contentTextView = (TextView) rootView.findViewById(R.id.txt_content);
        Bundle bundle = getArguments();
        String content = bundle.getString(KYE_CONTENT);
        contentTextView.setText(content);
        String leftText = bundle.getString(KYE_LEFT_TEXT);
        // Null or empty labels keep whatever text the layout defines for that button.
        if (!TextUtils.isEmpty(leftText))
            leftTextView.setText(leftText);
        String rightText = bundle.getString(KYE_RIGHT_TEXT);
        if (!TextUtils.isEmpty(rightText))
            rightTextView.setText(rightText);

        // Both buttons share this fragment as listener, and onClick tells them apart by view id.
        leftTextView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        return rootView;
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_cancel:
                // Without a listener the button just closes the dialog; with one, closing is left
                // to the listener, which receives this fragment so it can dismiss it.
                if (onDialogClickListener == null)
                    dismiss();
                else
                    onDialogClickListener.onLeftButton(this);
                break;
            case R.id.txt_pay:
                if (onDialogClickListener == null)
                    dismiss();
                else
                    onDialogClickListener.onRightButton(this);
                break;
        }
    }

    /**
     * Chainable holder for the same three texts, where each setter returns this; newInstance takes
     * plain strings rather than this bean.
     */
    public class DialogBean {
        private String content;
        private String leftText;
        private String rightText;

        public DialogBean setContent(String content) {
            this.content = content;
            return this;
        }

        public DialogBean setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public DialogBean setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }
    }

    /**
     * Each callback receives the dialog itself, and the implementer decides whether to dismiss it.
     */
    public interface OnDialogClickListener {
        void onLeftButton(DialogFragment fragment);

        void onRightButton(DialogFragment fragment);
    }

}
