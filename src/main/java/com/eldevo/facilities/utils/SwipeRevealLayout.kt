/*
 * A ViewDragHelper moves the main view sideways, both while the finger drags and during settle
 * animations, which computeScroll advances frame by frame. isOpenRequested records the state the
 * row is heading for, so a layout pass mid-slide places the main view at its target. notifySettled
 * runs when a move ends and reports opened or closed once per change. It reports nothing while the
 * main view rests between the two ends.
 */
package com.eldevo.facilities.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import kotlin.math.max
import kotlin.math.min

/**
 * Row that hides an action view behind its main view. It holds two children: the first is the
 * view revealed at the right edge, the second the main view. Dragging the main view to the left
 * opens the row; releasing it past half the revealed width (or flinging) settles it open or
 * closed.
 */
class SwipeRevealLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    interface SwipeListener {
        fun onClosed(view: SwipeRevealLayout)
        fun onOpened(view: SwipeRevealLayout)
        fun onSlide(view: SwipeRevealLayout, slideOffset: Float)
    }

    private var swipeListener: SwipeListener? = null
    private var isDragLocked = false
    private var isOpenRequested = false
    private var lastSettledOpen: Boolean? = null

    /**
     * Needs at least two children. With fewer there is no revealed view, so revealWidth is 0 and
     * dragging is off.
     */
    private val secondaryView: View? get() = if (childCount >= 2) getChildAt(0) else null
    /**
     * A lone child is treated as the main view.
     */
    private val mainView: View? get() = if (childCount >= 2) getChildAt(1) else if (childCount == 1) getChildAt(0) else null

    /**
     * Uses the measured width, so it is 0 before the first measure pass.
     */
    private val revealWidth: Int get() = secondaryView?.measuredWidth ?: 0

    private val dragCallback = object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean =
            !isDragLocked && child === mainView && revealWidth > 0

        override fun getViewHorizontalDragRange(child: View): Int = revealWidth

        // Keeps left between fully open (paddingLeft - revealWidth) and closed (paddingLeft). With
        // padding 0 and reveal 120, that is -120..0.
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int =
            max(paddingLeft - revealWidth, min(left, paddingLeft))

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            if (revealWidth > 0) {
                // The offset is 0 when closed and 1 when fully open. A left of -60 with a reveal
                // of 120 gives 0.5.
                swipeListener?.onSlide(this@SwipeRevealLayout, (paddingLeft - left).toFloat() / revealWidth)
            }
            ViewCompat.postInvalidateOnAnimation(this@SwipeRevealLayout)
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // How far the row is open in pixels, counted leftward from the closed position.
            val openedBy = paddingLeft - releasedChild.left
            // A fling faster than flingVelocity decides by its direction. Otherwise the position
            // decides: with a reveal of 120, opened by 70 (> 60) opens and opened by 50 closes.
            val shouldOpen = when {
                xvel < -flingVelocity -> true
                xvel > flingVelocity -> false
                else -> openedBy > revealWidth / 2
            }
            if (shouldOpen) open(true) else close(true)
        }

        override fun onViewDragStateChanged(state: Int) {
            // A settle animation has finished, so the final position is reported.
            if (state == ViewDragHelper.STATE_IDLE) notifySettled()
        }
    }

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1.0f, dragCallback)
    /**
     * 300 dp per second in pixels, the unit ViewDragHelper uses for velocity. At density 2 this is
     * 600.
     */
    private val flingVelocity = 300 * resources.displayMetrics.density

    fun setSwipeListener(listener: SwipeListener?) {
        swipeListener = listener
    }

    /**
     * While locked the row keeps its current position and ignores drags.
     */
    fun setLockDrag(lock: Boolean) {
        isDragLocked = lock
    }

    /**
     * Gives the requested state, which can be true mid-animation, before the row reaches its open
     * position.
     */
    fun isOpened(): Boolean = isOpenRequested

    fun open(animation: Boolean) {
        // Set before moving so a layout during the slide keeps the target.
        isOpenRequested = true
        moveMainViewTo(paddingLeft - revealWidth, animation)
    }

    fun close(animation: Boolean) {
        isOpenRequested = false
        moveMainViewTo(paddingLeft, animation)
    }

    private fun moveMainViewTo(left: Int, animation: Boolean) {
        val main = mainView ?: return
        if (animation && canAnimate) {
            // smoothSlideViewTo returns true when motion is needed. The end is then reported
            // through onViewDragStateChanged, not here.
            if (dragHelper.smoothSlideViewTo(main, left, main.top)) {
                ViewCompat.postInvalidateOnAnimation(this)
                return
            }
        } else {
            // Stops any running settle before jumping straight to the target.
            dragHelper.abort()
            main.offsetLeftAndRight(left - main.left)
            if (revealWidth > 0) {
                swipeListener?.onSlide(this, (paddingLeft - main.left).toFloat() / revealWidth)
            }
        }
        // Reached after an instant move, or when the view already sat at the target.
        notifySettled()
    }

    private fun notifySettled() {
        val main = mainView ?: return
        // Only the two end positions count as settled.
        val isOpen = revealWidth > 0 && main.left <= paddingLeft - revealWidth
        val isClosed = main.left >= paddingLeft
        if (!isOpen && !isClosed) return
        // Syncs the requested state with where a drag actually left the view.
        isOpenRequested = isOpen
        // lastSettledOpen starts as null, so the first settle always notifies. Repeats of the same
        // state are skipped.
        if (lastSettledOpen == isOpen) return
        lastSettledOpen = isOpen
        if (isOpen) swipeListener?.onOpened(this) else swipeListener?.onClosed(this)
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) {
            // Keeps requesting frames until settling finishes.
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // While locked the row never intercepts, so its children get the touches.
        if (isDragLocked) return super.onInterceptTouchEvent(ev)
        return dragHelper.shouldInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isDragLocked) return super.onTouchEvent(event)
        dragHelper.processTouchEvent(event)
        // Keep receiving the gesture only while it moves sideways, so taps and vertical scrolls
        // still reach the list.
        if (event.actionMasked == MotionEvent.ACTION_MOVE && dragHelper.viewDragState == ViewDragHelper.STATE_DRAGGING) {
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        // Consumes every event so the drag helper sees the whole gesture.
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var maxWidth = 0
        var maxHeight = 0
        // Sizes the row to its largest child plus padding.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            maxWidth = max(maxWidth, child.measuredWidth)
            maxHeight = max(maxHeight, child.measuredHeight)
        }
        val width = resolveSize(maxWidth + paddingLeft + paddingRight, widthMeasureSpec)
        val height = resolveSize(maxHeight + paddingTop + paddingBottom, heightMeasureSpec)
        // The children are measured again below with sizes fixed to this result.
        setMeasuredDimension(width, height)
        // The main view always fills the row, whatever its own layout params say.
        mainView?.let { main ->
            val childHeight = height - paddingTop - paddingBottom
            main.measure(
                MeasureSpec.makeMeasureSpec(width - paddingLeft - paddingRight, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
            )
        }
        // The revealed view keeps its width but takes the row's inner height.
        secondaryView?.let { secondary ->
            secondary.measure(
                MeasureSpec.makeMeasureSpec(secondary.measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height - paddingTop - paddingBottom, MeasureSpec.EXACTLY)
            )
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The right edge inside the padding, in this view's own coordinates.
        val right = r - l - paddingRight
        secondaryView?.let { secondary ->
            secondary.layout(right - secondary.measuredWidth, paddingTop, right, paddingTop + secondary.measuredHeight)
        }
        mainView?.let { main ->
            val left = if (isOpenRequested) paddingLeft - revealWidth else paddingLeft
            main.layout(left, paddingTop, left + main.measuredWidth, paddingTop + main.measuredHeight)
        }
    }

    override fun generateDefaultLayoutParams(): LayoutParams =
        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams =
        MarginLayoutParams(context, attrs)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    /**
     * Params of another type are converted through generateLayoutParams(p) when a child is added.
     */
    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams

    /**
     * Before the first layout, open and close jump straight to the target instead of animating.
     */
    private val canAnimate: Boolean get() = ViewCompat.isLaidOut(this) && width > 0
}
