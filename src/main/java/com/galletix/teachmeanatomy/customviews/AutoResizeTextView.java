/*
 * Fits its text after every layout. It wraps the text at the content width and lowers the size one
 * pixel at a time until the wrapped height fits the content height or 12 px is reached, then
 * applies that size. It only ever shrinks text, never enlarges it.
 */
package com.galletix.teachmeanatomy.customviews;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size, one pixel at a time, until the text fits its bounds.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE = 12;

    public AutoResizeTextView(Context context) {
        super(context);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Returns early before the first real layout or with no text, where there is nothing to
        // fit.
        if (width <= 0 || height <= 0 || getText().length() == 0) {
            return;
        }
        // A copy of the paint, so trial sizes leave the view's own paint untouched.
        TextPaint paint = new TextPaint(getPaint());
        float size = getTextSize();
        while (size > MIN_TEXT_SIZE && textHeight(paint, size, width) > height) {
            size--;
        }
        // Setting a new size triggers another layout pass; on that pass the text already fits,
        // size equals getTextSize, and nothing more is set, which ends the cycle.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * Height of the text wrapped at width with the view's own line spacing and with font padding
     * included, measured at the trial size.
     */
    private int textHeight(TextPaint paint, float size, int width) {
        paint.setTextSize(size);
        return new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true).getHeight();
    }
}
