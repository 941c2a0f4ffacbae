/*
 * Builds the dialog lazily on the first show() and reuses it afterwards; show() and dismiss() do
 * nothing when the dialog is already in that state. A single horizontal row is used only in Alert
 * style when the buttons, counting cancel, number exactly two; for example, cancel plus one other.
 * Every other case stacks the buttons vertically, with cancel last and a one-pixel line before
 * each row that follows other content. The Alert window is 80% of the screen width and centred,
 * and the ActionSheet window is full width at the bottom. Only the ActionSheet closes on a touch
 * outside it.
 */
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for bigkoo AlertView (not served by a registry): a dialog built in code with a title, a
 * message, a cancel button and other buttons, as a centred alert or a bottom action sheet. A click
 * reports the position to the OnItemClickListener (-1 for cancel; the destructive buttons, then
 * the others, from 0) and then dismisses the dialog.
 */
public class AlertView {
    public enum Style {
        ActionSheet,
        Alert
    }

    public static final int CANCELPOSITION = -1;

    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_BUTTON = 0xFF007AFF;
    private static final int COLOR_DESTRUCTIVE = 0xFFFF3B30;
    private static final int COLOR_LINE = 0xFFDDDDDD;

    private final String title;
    private final String msg;
    private final String cancel;
    private final List<String> destructive = new ArrayList<>();
    private final List<String> others = new ArrayList<>();
    private final Context context;
    private final Style style;
    private final OnItemClickListener onItemClickListener;
    private Dialog dialog;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.title = title;
        this.msg = msg;
        this.cancel = cancel;
        if (destructive != null) {
            for (String s : destructive) {
                this.destructive.add(s);
            }
        }
        if (others != null) {
            for (String s : others) {
                this.others.add(s);
            }
        }
        this.context = context;
        this.style = style == null ? Style.Alert : style;
        this.onItemClickListener = onItemClickListener;
    }

    public void show() {
        if (dialog == null) {
            dialog = createDialog();
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private Dialog createDialog() {
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCanceledOnTouchOutside(style == Style.ActionSheet);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(roundRect(Color.WHITE));
        int pad = dp(16);

        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle = text(title, 18, COLOR_TEXT);
            tvTitle.setPadding(pad, pad, pad, TextUtils.isEmpty(msg) ? pad : dp(6));
            root.addView(tvTitle, matchWrap());
        }
        if (!TextUtils.isEmpty(msg)) {
            TextView tvMsg = text(msg, 15, COLOR_TEXT);
            tvMsg.setPadding(pad, TextUtils.isEmpty(title) ? pad : 0, pad, pad);
            root.addView(tvMsg, matchWrap());
        }

        List<String> buttons = new ArrayList<>(destructive);
        buttons.addAll(others);
        boolean horizontal = style == Style.Alert && buttons.size() + (cancel != null ? 1 : 0) == 2;
        if (horizontal) {
            // cancel on the left, the one other button on the right
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            if (root.getChildCount() > 0) {
                root.addView(line(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            if (cancel != null) {
                row.addView(button(cancel, CANCELPOSITION, false), weight());
                row.addView(line(), new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            for (int i = 0; i < buttons.size(); i++) {
                row.addView(button(buttons.get(i), i, i < destructive.size()), weight());
            }
            root.addView(row, matchWrap());
        } else {
            for (int i = 0; i < buttons.size(); i++) {
                if (root.getChildCount() > 0) {
                    root.addView(line(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                root.addView(button(buttons.get(i), i, i < destructive.size()), matchWrap());
            }
            if (cancel != null) {
                if (root.getChildCount() > 0) {
                    root.addView(line(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                root.addView(button(cancel, CANCELPOSITION, false), matchWrap());
            }
        }

        d.setContentView(root);
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * (style == Style.Alert ? 0.8f : 1f));
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(style == Style.ActionSheet ? Gravity.BOTTOM : Gravity.CENTER);
        }
        return d;
    }

    private TextView button(String label, final int position, boolean isDestructive) {
        TextView button = text(label, 17, isDestructive ? COLOR_DESTRUCTIVE : COLOR_BUTTON);
        button.setMinHeight(dp(48));
        button.setGravity(Gravity.CENTER);
        button.setClickable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(AlertView.this, position);
                }
                dismiss();
            }
        });
        return button;
    }

    private TextView text(String s, int sp, int color) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private View line() {
        View v = new View(context);
        v.setBackgroundColor(COLOR_LINE);
        return v;
    }

    private GradientDrawable roundRect(int color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(dp(8));
        return bg;
    }

    private static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static LinearLayout.LayoutParams weight() {
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
    }

    private int dp(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
