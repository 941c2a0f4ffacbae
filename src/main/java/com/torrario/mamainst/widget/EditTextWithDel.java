/*
 * An AutoCompleteTextView that shows the platform clear icon as its right compound drawable while
 * it has focus and text, recomputing after every text or focus change. A touch that ends over the
 * icon clears the text. The other three compound drawables are kept as they are.
 */
package com.torrario.mamainst.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * 带删除按钮的输入框：有内容且获得焦点时，右侧显示删除图标，点击清空内容
 */
public class EditTextWithDel extends AutoCompleteTextView {
    private Drawable delDrawable;

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        delDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        int size = getLineHeight();
        // setCompoundDrawables uses these bounds rather than intrinsic ones, so they must be set
        // first; one line height keeps the icon as tall as the text.
        delDrawable.setBounds(0, 0, size, size);
        updateDelIcon();
    }

    private void updateDelIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // delDrawable stays null until the constructor body assigns it, while the superclass
        // constructor may already trigger onTextChanged; the null check covers that.
        Drawable right = delDrawable != null && isFocused() && length() > 0 ? delDrawable : null;
        // Reference comparison: the drawables are reset only when the icon actually appears or
        // disappears, not on every keystroke.
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateDelIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateDelIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is intercepted, so down and move events still reach the superclass; the
        // reference test confirms the icon is currently shown.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == delDrawable && delDrawable != null) {
            // The hit zone is everything right of the icon's left edge: on a 600 px field with 20
            // px right padding and a 48 px icon, a release at x ≥ 532 clears.
            int left = getWidth() - getPaddingRight() - delDrawable.getBounds().width();
            if (event.getX() >= left) {
                // setText triggers onTextChanged, which removes the icon because the length is now
                // 0.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
