/*
 * Draws a span of text as a pill-shaped tag: a rounded rectangle in one colour with the text drawn
 * over it in another, at a fixed text size. getSize reports the tag width so the line reserves
 * that much room. draw fills the rectangle from the line top down to a bottom worked out from the
 * text size and paddings, then draws the text inset by the horizontal padding. The constructor
 * converts the paddings from dp to pixels once, using the display density.
 */
package com.eldevo.facilities.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;
import android.util.DisplayMetrics;

public class TextViewRoundCornerSpan extends ReplacementSpan {
    /**
     * Used for both the x and y corner radius in raw pixels, with no dp conversion.
     */
    private static final int CORNER_RADIUS = 100;

    private int mBackgroundColor;
    private int mTextColor;
    private float mTextSize;
    private Context mConetxt;
    private float PADDING_Y;
    private float PADDING_X;
    private float MAGIC_NUMBER;


    public TextViewRoundCornerSpan(Context context, int backgroundColor, int textColor, float textSize) {
    this.mBackgroundColor = backgroundColor;
    this.mTextColor = textColor;
    this.mTextSize = textSize;
    this.mConetxt = context;
        // These values scale with density: at densityDpi 480 the factor is 3, which gives 36 px, 3
        // px and 6 px.
        PADDING_X = convertDpToPx(12);
        PADDING_Y = convertDpToPx(1);
        MAGIC_NUMBER = convertDpToPx(2);

    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start,
                     int end, float x, int top, int y, int bottom, Paint paint) {

        // Works on a copy so the size and colour changes do not alter the paint passed in by the
        // caller.
        Paint rPaint = new Paint(paint);
        rPaint.setTextSize(mTextSize);
        rPaint.setColor(mBackgroundColor);
        float verticalPadding = convertDpToPx(4);
        float originalTop = top;
        // Example at a density factor of 3, with mTextSize 42 and top 0: verticalPadding is 12 and
        // newTop is 15, so newBottom is 15 + 42 + 3 + 12 = 72. The rectangle itself starts at top,
        // and newTop only feeds newBottom.
        float newTop = originalTop + verticalPadding + PADDING_Y;
        float newBottom = newTop + mTextSize + PADDING_Y + verticalPadding;
        float newRight =x + getTagWidth(text, start, end, rPaint);
        RectF rectF = new RectF(x, top, newRight, newBottom);
        canvas.drawRoundRect(rectF, CORNER_RADIUS, CORNER_RADIUS, rPaint);
        rPaint.setColor(mTextColor);
        // The baseline sits above the rectangle's bottom by both paddings and MAGIC_NUMBER. With
        // the numbers above, that is 72 - 3 - 12 - 6 = 51.
        canvas.drawText(text, start, end, x + PADDING_X, newBottom - PADDING_Y - verticalPadding - MAGIC_NUMBER, rPaint);
    }

    private int getTagWidth(CharSequence text, int start, int end, Paint paint) {
        // The width is the text measured at the paint's size plus PADDING_X on each side, rounded
        // to an int. For example, 60 px of text with 36 px padding gives 132.
        return Math.round(PADDING_X + paint.measureText(text.subSequence(start, end).toString()) + PADDING_X);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // fm is left unchanged, so the line height follows the surrounding text rather than
        // mTextSize.
        Paint rPaint = new Paint(paint);
        rPaint.setTextSize(mTextSize);

        return getTagWidth(text, start, end, rPaint);
    }

    public Float convertDpToPx(int dp) {
        // Needs mConetxt to be set, which is why the constructor assigns it before any padding
        // conversion.
        DisplayMetrics metrics = mConetxt.getResources().getDisplayMetrics();
        return Float.valueOf(dp) * (metrics.densityDpi / 160f);
    }
}
