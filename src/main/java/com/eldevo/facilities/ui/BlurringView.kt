/*
 * onDraw draws the blurred view through blurringCanvas into the cached bitmapToBlur and blurs that
 * bitmap in place with two box-filter passes. It then stretches the bitmap over the rectangle the
 * blurred view covers in this overlay's coordinates. The tint is drawn last on every frame, even
 * with no blurred view. prepare keeps the bitmap and its canvas matched to the blurred view's
 * downsampled size, and onDetachedFromWindow frees both, so the next draw builds them again.
 */
package com.eldevo.facilities.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

/**
 * Overlay that shows a blurred copy of another view (set with setBlurredView) under a translucent
 * white tint, used behind loaders and dialogs. The blurred view is drawn into a bitmap at
 * 1/DOWNSAMPLE_FACTOR of its size, box-blurred there and scaled back up with filtering. Call
 * invalidate() after the blurred view changes.
 */
class BlurringView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var blurredView: View? = null
    private var bitmapToBlur: Bitmap? = null
    private var blurringCanvas: Canvas? = null
    /**
     * Filtering smooths the eightfold upscale of the small bitmap in drawBitmap.
     */
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val viewLocation = IntArray(2)
    private val ownLocation = IntArray(2)
    private val destination = Rect()

    fun setBlurredView(blurredView: View) {
        this.blurredView = blurredView
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val source = blurredView
        // A blurred view with zero width or height, or a bitmap that could not be allocated, skips
        // the blur for this frame but still gets the tint.
        if (source != null && source.width > 0 && source.height > 0 && prepare(source)) {
            val bitmap = bitmapToBlur ?: return
            val blurCanvas = blurringCanvas ?: return
            // Clears the previous frame, and areas the blurred view leaves transparent come out
            // white.
            bitmap.eraseColor(Color.WHITE)
            blurCanvas.save()
            // Shrinks the drawing to fit the small bitmap: a 400×240 view lands in a 50×30 bitmap.
            blurCanvas.scale(1f / DOWNSAMPLE_FACTOR, 1f / DOWNSAMPLE_FACTOR)
            source.draw(blurCanvas)
            blurCanvas.restore()
            boxBlur(bitmap, BLUR_RADIUS)

            // The copy is placed where the blurred view sits relative to this overlay.
            source.getLocationInWindow(viewLocation)
            getLocationInWindow(ownLocation)
            // Example: blurred view at window y 100 and overlay at window y 60 give top 40.
            val left = viewLocation[0] - ownLocation[0]
            val top = viewLocation[1] - ownLocation[1]
            destination.set(left, top, left + source.width, top + source.height)
            canvas.drawBitmap(bitmap, null, destination, bitmapPaint)
        }
        canvas.drawColor(OVERLAY_COLOR)
    }

    private fun prepare(source: View): Boolean {
        // maxOf keeps the sizes positive for createBitmap: a view 5 px wide gives 5 / 8 = 0, which
        // is raised to 1.
        val width = maxOf(1, source.width / DOWNSAMPLE_FACTOR)
        val height = maxOf(1, source.height / DOWNSAMPLE_FACTOR)
        val current = bitmapToBlur
        if (current == null || current.width != width || current.height != height) {
            val bitmap = try {
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            } catch (e: OutOfMemoryError) {
                return false
            }
            bitmapToBlur = bitmap
            blurringCanvas = Canvas(bitmap)
        }
        return true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Frees the pixels; prepare allocates a new bitmap if the view draws again.
        bitmapToBlur?.recycle()
        bitmapToBlur = null
        blurringCanvas = null
    }

    private companion object {
        const val DOWNSAMPLE_FACTOR = 8
        const val BLUR_RADIUS = 2
        /**
         * Alpha 0x99 of 0xFF, about 60 % opaque white.
         */
        val OVERLAY_COLOR = Color.argb(0x99, 0xFF, 0xFF, 0xFF)

        /**
         * One horizontal and one vertical pass of a box filter of the given radius.
         */
        fun boxBlur(bitmap: Bitmap, radius: Int) {
            val width = bitmap.width
            val height = bitmap.height
            val pixels = IntArray(width * height)
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
            // The horizontal pass writes into buffer and the vertical pass reads from it back into
            // pixels, so neither pass reads values it has already changed.
            val buffer = IntArray(width * height)
            blurPass(pixels, buffer, width, height, radius, true)
            blurPass(buffer, pixels, width, height, radius, false)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        }

        private fun blurPass(input: IntArray, output: IntArray, width: Int, height: Int, radius: Int, horizontal: Boolean) {
            val lines = if (horizontal) height else width
            val length = if (horizontal) width else height
            for (line in 0 until lines) {
                for (i in 0 until length) {
                    var a = 0; var r = 0; var g = 0; var b = 0; var count = 0
                    // The window is cut at the edges and count follows it: with radius 2, i = 0
                    // averages pixels 0..2 (count 3), and i = 5 averages 3..7 (count 5).
                    for (k in maxOf(0, i - radius)..minOf(length - 1, i + radius)) {
                        val pixel = if (horizontal) input[line * width + k] else input[k * width + line]
                        // ushr keeps alpha unsigned, whereas shr would turn alpha 0x80 and above
                        // negative.
                        a += pixel ushr 24; r += (pixel shr 16) and 0xFF; g += (pixel shr 8) and 0xFF; b += pixel and 0xFF
                        count++
                    }
                    val index = if (horizontal) line * width + i else i * width + line
                    // Integer division truncates each channel's average.
                    output[index] = ((a / count) shl 24) or ((r / count) shl 16) or ((g / count) shl 8) or (b / count)
                }
            }
        }
    }
}
