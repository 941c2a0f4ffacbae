/*
 * The constructor clamps the tick count to at least 1 and the starting rating to the range 0 to
 * that count. It then adds one star TextView per tick, and redraw colours each child by whether
 * its index is below the rating. A click on a tick sets the rating to that tick's 1-based
 * position, redraws, and calls the listener if one is set; clicks are ignored while clickable is
 * false.
 */
package io.techery.properratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for ProperRatingBar (not served by a registry): a row of star ticks built in code. A
 * click on the n-th star sets the rating to n, colours the first n stars and tells the
 * RatingListener. From the layout it reads, by attribute name in any namespace, "prb_totalTicks"
 * (default 5), "prb_defaultRating" (default 0) and "prb_clickable" (default true).
 */
public class ProperRatingBar extends LinearLayout {
    private static final String STAR = "\u2605";
    private static final int COLOR_ON = 0xFFFFB400;
    private static final int COLOR_OFF = 0xFFDDDDDD;

    private final int totalTicks;
    private int rating;
    private boolean clickable;
    private RatingListener listener;

    public ProperRatingBar(Context context) {
        this(context, null);
    }

    public ProperRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        totalTicks = Math.max(1, intAttr(attrs, "prb_totalTicks", 5));
        rating = Math.min(totalTicks, Math.max(0, intAttr(attrs, "prb_defaultRating", 0)));
        clickable = boolAttr(attrs, "prb_clickable", true);
        for (int i = 0; i < totalTicks; i++) {
            final int value = i + 1;
            TextView tick = new TextView(context);
            tick.setText(STAR);
            tick.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            tick.setPadding(2, 0, 2, 0);
            tick.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickable) {
                        rating = value;
                        redraw();
                        if (listener != null) {
                            listener.onRatePicked(ProperRatingBar.this);
                        }
                    }
                }
            });
            addView(tick);
        }
        redraw();
    }

    public int getRating() {
        return rating;
    }

    public void setListener(RatingListener listener) {
        this.listener = listener;
    }

    private void redraw() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i < rating ? COLOR_ON : COLOR_OFF);
        }
    }

    private static String attr(AttributeSet attrs, String name) {
        if (attrs == null) {
            return null;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeValue(i);
            }
        }
        return null;
    }

    private static int intAttr(AttributeSet attrs, String name, int def) {
        String value = attr(attrs, name);
        try {
            return value == null ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static boolean boolAttr(AttributeSet attrs, String name, boolean def) {
        String value = attr(attrs, name);
        return value == null ? def : Boolean.parseBoolean(value.trim());
    }
}
