/*
 * Draws the image clipped to a rounded rectangle and then, while its alpha is above 0, a rounded
 * stroke border over it. The clip path and bounds are reused on every draw.
 */
package com.ixdeZo.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view with rounded corners and a border in the theme's accent colour. The border is
 * hidden until setBorderAlpha gives it a positive alpha.
 */
class RoundedImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * 8 dp in pixels; at density 3 the radius is 24 px.
     */
    private val cornerRadius = 8 * resources.displayMetrics.density
    private val clipPath = Path()
    private val bounds = RectF()
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
        val value = TypedValue()
        // resolveAttribute returns false when the theme has no colorAccent, and the border then
        // falls back to blue.
        color = if (context.theme.resolveAttribute(androidx.appcompat.R.attr.colorAccent, value, true))
            value.data else Color.BLUE
        alpha = 0
    }

    /**
     * alpha runs from 0 (no border) to 1 (opaque border).
     */
    fun setBorderAlpha(alpha: Float) {
        // alpha 0.5 gives 127 of 255.
        borderPaint.alpha = (alpha * 255).toInt()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.reset()
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW)
        canvas.save()
        // The clip is set before super.onDraw so the image's corners are cut off.
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        // Restoring first draws the border without the clip.
        canvas.restore()
        if (borderPaint.alpha > 0) {
            // Insetting by half the stroke keeps it inside the view: a 3 dp stroke at density 2 is
            // 6 px, so bounds move in by 3 px.
            val inset = borderPaint.strokeWidth / 2
            bounds.inset(inset, inset)
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, borderPaint)
        }
    }
}
