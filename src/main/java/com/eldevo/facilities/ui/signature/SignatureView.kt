/*
 * One Path holds every stroke: onTouchEvent appends to it and onDraw only draws it.
 * signatureBitmap draws the same path with the same paint again on a fresh white bitmap the size
 * of the view. isEmpty tracks whether anything was drawn since the last clear, so the callback
 * fires only when that changes. lastX and lastY carry the previous touch point from event to event
 * for the smoothing in lineTo.
 */
package com.eldevo.facilities.ui.signature

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Pad that records a finger-drawn signature. The init callback gets true when the first stroke
 * starts on an empty pad and false when the pad is cleared. signatureBitmap is the signature in
 * black on white, or null while nothing has been drawn.
 */
class SignatureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        // 3 dp converted to pixels.
        strokeWidth = 3 * resources.displayMetrics.density
    }
    private var lastX = 0f
    private var lastY = 0f
    private var isEmpty = true
    private var signatureInitCallback: ((Boolean) -> Unit)? = null

    fun setSignatureInitCallback(callback: (Boolean) -> Unit) {
        signatureInitCallback = callback
    }

    val signatureBitmap: Bitmap?
        get() {
            // Before layout the size is 0, so nothing is returned; each call allocates a new
            // bitmap.
            if (isEmpty || width <= 0 || height <= 0) return null
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            canvas.drawPath(path, paint)
            return bitmap
        }

    fun clearCanvas() {
        path.reset()
        val wasEmpty = isEmpty
        isEmpty = true
        invalidate()
        // Clearing an already empty pad reports nothing.
        if (!wasEmpty) signatureInitCallback?.invoke(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // While disabled, touches are neither drawn nor consumed.
        if (!isEnabled) return false
        val x = event.x
        val y = event.y
        // Other actions, such as a second finger going down, are not consumed and do not redraw.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Stops a scrolling parent from taking the gesture mid-stroke; released again on
                // up or cancel.
                parent?.requestDisallowInterceptTouchEvent(true)
                path.moveTo(x, y)
                // A single tap leaves a dot.
                path.lineTo(x + 0.1f, y + 0.1f)
                lastX = x
                lastY = y
                if (isEmpty) {
                    isEmpty = false
                    signatureInitCallback?.invoke(true)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Moves batched since the last event are replayed in order, so fast strokes keep
                // their shape.
                for (i in 0 until event.historySize) {
                    lineTo(event.getHistoricalX(i), event.getHistoricalY(i))
                }
                lineTo(x, y)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                lineTo(x, y)
                parent?.requestDisallowInterceptTouchEvent(false)
            }
            else -> return false
        }
        invalidate()
        return true
    }

    /**
     * Example: from (0,0), a touch at (10,0) adds a curve with control point (0,0) ending at
     * (5,0), and the next segment starts from that midpoint.
     */
    private fun lineTo(x: Float, y: Float) {
        // Quadratic segments through the midpoints give a smooth stroke.
        path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
        lastX = x
        lastY = y
    }
}
