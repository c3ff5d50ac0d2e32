/*
 * A custom FrameLayout that shows a bottom navigation bar with My Task, Work Order, Inspection and
 * More tabs and a thin indicator bar that slides under the selected tab. Construction inflates the
 * bar layout, measures it unattached to record its full and collapsed heights, reads the text
 * colors and wires the tab click listeners. Each measure pass reads the tab width from tvMyTask,
 * puts the indicator under selectedItemIndex and, on the first pass only, creates the indicator. A
 * tab click updates selectedItemIndex, animates the indicator, recolors the tabs and notifies the
 * listener, while the scroll methods switch the bar between its two heights.
 */
package com.eldevo.facilities.ui.bottomnavigation

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.animation.doOnEnd
import androidx.core.content.ContextCompat

import com.eldevo.facilities.R
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.SingleClickListener

/**
 * Callers set the listener, the Inspection visibility and the badge counts through the public
 * methods, and drive the collapse through onScrollUp and onScrollDown.
 */
class BottomNavigationWithIndicator @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Holds a BottomNavigationMenu.menu value from 0 to 2. More is never stored here because its
     * click leaves the selection as it was.
     */
    private var selectedItemIndex: Int = 0
    /**
     * Every tab is taken to be as wide as tvMyTask, so a tab's left edge is its index times this
     * width.
     */
    private var singleMenuItemWidth: Int = 0
    private var activeMenuTextColor: Int = 0
    private var inActiveMenuTextColor: Int = 0
    /**
     * Set in pixels from 60dp by initializeTypedArray, and indicatorHeight from 4dp.
     */
    private var indicatorWidth: Int = 0
    private var indicatorHeight: Int = 0

    /**
     * sendEvent checks isInitialized, so clicks made before a listener is set are dropped without
     * error.
     */
    private lateinit var itemSelectedListener: BottomNavigationItemSelectedListener
    /**
     * Collapsed height used by onScrollUp: the full measured height minus the height of the My
     * Task icon.
     */
    private var targetHeight: Int = 0
    var originalHeight: Int = 0
    /**
     * Whether this lateinit indicator is initialized acts as a flag: addIndicator creates it only
     * once, and updateBottomNavigation does nothing until it exists.
     */
    private lateinit var view: View

    init {
        initComponent(attrs)
    }

    private fun initComponent(attributeSet: AttributeSet?) {
        val inflate = View.inflate(context, R.layout.bottom_navigation, null)
        // Zero specs are UNSPECIFIED, so the layout reports its natural size even though it is not
        // yet attached.
        inflate.measure(0, 0)
        originalHeight = inflate.measuredHeight
        // For example, a 64px layout with a 24px icon gives a targetHeight of 40px.
        targetHeight = inflate.measuredHeight.minus(inflate.findViewById<AppCompatImageView>(R.id.ivMyTask).measuredHeight)
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.BottomNavigationWithIndicator)
        addView(inflate)
        // events() runs from here, after addView, so findViewById can reach the group views inside
        // the inflated child.
        initializeTypedArray(typedArray)
        typedArray.recycle()
    }

    private fun initializeTypedArray(typedArray: TypedArray) {
        indicatorWidth = dpToPx(60f).toInt()
        indicatorHeight = dpToPx(4f).toInt()
        // Styleable entries are read by index 0 and 2, and the resource colors are used when an
        // attribute is absent.
        activeMenuTextColor = typedArray.getColor(0, ContextCompat.getColor(context, R.color.royal_blue))
        inActiveMenuTextColor = typedArray.getColor(2, ContextCompat.getColor(context, R.color.shuttle_gray))
        events()
    }

    /**
     * On the first pass updateBottomNavigation returns early and addIndicator puts the new
     * indicator under the first tab. Later passes move it to match selectedItemIndex.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val textView = findViewById<EFTextView>(R.id.tvMyTask)
        singleMenuItemWidth = textView.measuredWidth
        updateBottomNavigation()
        addIndicator()
    }

    private fun addIndicator() {
        if (::view.isInitialized) {
            return
        }
        view = LayoutInflater.from(context).inflate(R.layout.item_bottom_navigation, this, false)
        view.layoutParams = (view.layoutParams).apply {
            width = indicatorWidth
            height = indicatorHeight
        }
        addView(view)
        initIndicatorCoOrdinates()
    }

    private fun updateBottomNavigation() {
        if (!::view.isInitialized) {
            return
        }
        // With tabs 270px wide, selected index 1 and a 180px indicator, x = 270 + (270 - 180) / 2
        // = 315.
        var xCoordinate = selectedItemIndex * singleMenuItemWidth
        val findViewById = findViewById<EFTextView>(R.id.tvInspection)
        // If Inspection is selected but hidden, the selection falls back to My Task. MY_TASK.menu
        // is 0, so the indicator goes to the first tab.
        if (findViewById.visibility != View.VISIBLE && selectedItemIndex == BottomNavigationMenu.INSPECTION.menu) {
            selectedItemIndex = BottomNavigationMenu.MY_TASK.menu
            xCoordinate = BottomNavigationMenu.MY_TASK.menu
        }

        view.x = xCoordinate.plus((singleMenuItemWidth - indicatorWidth) / 2).toFloat()
        invalidate()
        changeMenuColor(selectedItemIndex)
    }

    private fun initIndicatorCoOrdinates() {
        singleMenuItemWidth = findViewById<EFTextView>(R.id.tvMyTask).measuredWidth
        view.x = ((singleMenuItemWidth - indicatorWidth) / 2).toFloat()
        invalidate()
    }

    private fun events() {
        // setAllOnClickListener sets the same listener on every view the group references, so
        // tapping a tab's icon, label or count selects it.
        findViewById<Group>(R.id.groupMyTask).setAllOnClickListener(View.OnClickListener {
            selectedItemIndex = BottomNavigationMenu.MY_TASK.menu
            animateIndicatorView(findViewById<EFTextView>(R.id.tvMyTask))
            changeMenuColor(BottomNavigationMenu.MY_TASK.menu)
            sendEvent(BottomNavigationMenu.MY_TASK.menu)
        })

        findViewById<Group>(R.id.groupWorkOrder).setAllOnClickListener(View.OnClickListener {
            selectedItemIndex = BottomNavigationMenu.WORK_ORDER.menu
            animateIndicatorView(findViewById<EFTextView>(R.id.tvWorkOrder))
            changeMenuColor(BottomNavigationMenu.WORK_ORDER.menu)
            sendEvent(BottomNavigationMenu.WORK_ORDER.menu)

        })

        findViewById<Group>(R.id.groupInspection).setAllOnClickListener(View.OnClickListener {
            selectedItemIndex = BottomNavigationMenu.INSPECTION.menu
            animateIndicatorView(findViewById<EFTextView>(R.id.tvInspection))
            changeMenuColor(BottomNavigationMenu.INSPECTION.menu)
            sendEvent(BottomNavigationMenu.INSPECTION.menu)
        })

        // More only notifies the listener: the indicator, the colors and selectedItemIndex stay as
        // they were.
        findViewById<Group>(R.id.groupMore).setAllOnClickListener(object : SingleClickListener(){
            override fun onSingleClick(v: View?) {
                sendEvent(BottomNavigationMenu.MORE.menu)
            }
        })
    }

    private fun animateIndicatorView(item: View) {
        // Starting from the current x lets a new click take over smoothly from an animation still
        // running. The centering offset uses integer division before it is added to the float
        // item.x.
        val animator = ValueAnimator.ofFloat(view.x, item.x + (singleMenuItemWidth - indicatorWidth) / 2)

        animator.interpolator = DecelerateInterpolator()
        animator.addUpdateListener {
            view.x = it.animatedValue as Float
            invalidate()
        }

        animator.doOnEnd {
        }
        animator.start()
    }

    /**
     * Any other value, such as MORE, leaves every color as it was. In each branch the first view
     * of each trio gets the active color and the other two the inactive one.
     */
    private fun changeMenuColor(selectedMenu: Int) {
        if (selectedMenu == BottomNavigationMenu.MY_TASK.menu) {
            updateCountColor(findViewById<EFTextView>(R.id.tvMyTaskCount), findViewById<EFTextView>(R.id.tvWorkOrderCount), findViewById<EFTextView>(R.id.tvInspectionCount))
            updateTextColor(findViewById<EFTextView>(R.id.tvMyTask), findViewById<EFTextView>(R.id.tvWorkOrder), findViewById<EFTextView>(R.id.tvInspection))
            updateIconTintColor(findViewById<AppCompatImageView>(R.id.ivMyTask), findViewById<AppCompatImageView>(R.id.ivWorkOrder), findViewById<AppCompatImageView>(R.id.ivInspections))

        } else if (selectedMenu == BottomNavigationMenu.WORK_ORDER.menu) {
            updateCountColor(findViewById<EFTextView>(R.id.tvWorkOrderCount), findViewById<EFTextView>(R.id.tvMyTaskCount), findViewById<EFTextView>(R.id.tvInspectionCount))
            updateTextColor(findViewById<EFTextView>(R.id.tvWorkOrder), findViewById<EFTextView>(R.id.tvMyTask), findViewById<EFTextView>(R.id.tvInspection))
            updateIconTintColor(findViewById<AppCompatImageView>(R.id.ivWorkOrder), findViewById<AppCompatImageView>(R.id.ivMyTask), findViewById<AppCompatImageView>(R.id.ivInspections))

        } else if (selectedMenu == BottomNavigationMenu.INSPECTION.menu) {
            updateCountColor(findViewById<EFTextView>(R.id.tvInspectionCount), findViewById<EFTextView>(R.id.tvWorkOrderCount), findViewById<EFTextView>(R.id.tvMyTaskCount))
            updateTextColor(findViewById<EFTextView>(R.id.tvInspection), findViewById<EFTextView>(R.id.tvMyTask), findViewById<EFTextView>(R.id.tvWorkOrder))
            updateIconTintColor(findViewById<AppCompatImageView>(R.id.ivInspections), findViewById<AppCompatImageView>(R.id.ivMyTask), findViewById<AppCompatImageView>(R.id.ivWorkOrder))
        }
    }

    private fun sendEvent(viewId: Int) {
        if (::itemSelectedListener.isInitialized) {
            itemSelectedListener.onItemSelected(viewId)
        }
    }

    private fun updateTextColor(tvFirst: TextView, tvSecond: TextView, tvThird: TextView) {
        tvFirst.setTextColor(activeMenuTextColor)
        tvSecond.setTextColor(inActiveMenuTextColor)
        tvThird.setTextColor(inActiveMenuTextColor)
    }

    private fun updateIconTintColor(ivFirst: ImageView, ivSecond: ImageView, ivThird: ImageView) {
        // Icon tints use fixed color resources, not the colors read from the attributes.
        ivFirst.setColorFilter(ContextCompat.getColor(context, R.color.royal_blue), PorterDuff.Mode.SRC_IN)
        ivSecond.setColorFilter(ContextCompat.getColor(context, R.color.shuttle_gray), PorterDuff.Mode.SRC_IN)
        ivThird.setColorFilter(ContextCompat.getColor(context, R.color.shuttle_gray), PorterDuff.Mode.SRC_IN)
    }

    private fun updateCountColor(tvFirst: TextView, tvSecond: TextView, tvThird: TextView) {
        tvFirst.setTextColor(activeMenuTextColor)
        tvSecond.setTextColor(inActiveMenuTextColor)
        tvThird.setTextColor(inActiveMenuTextColor)
    }

    fun setBottomNavigationItemSelectedListener(bottomNavigationItemSelectedListener: BottomNavigationItemSelectedListener) {
        itemSelectedListener = bottomNavigationItemSelectedListener
    }

    /**
     * GONE also takes the tab out of the layout. If it was selected, a later measure pass moves
     * the selection back to My Task.
     */
    fun shouldShowInspectionTab(isVisible: Boolean) {
        if (isVisible) {
            findViewById<Group>(R.id.groupInspection).visibility = View.VISIBLE
        } else {
            findViewById<Group>(R.id.groupInspection).visibility = View.GONE
        }
        invalidate()
    }

    /**
     * Density ratio is densityDpi / 160, so 60dp at 480dpi gives 180px.
     */
    private fun dpToPx(dp: Float): Float {
        return (dp * (resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT))
    }

    interface BottomNavigationItemSelectedListener {
        fun onItemSelected(viewId: Int)
    }

    /**
     * The menu value is the tab's position: it is stored in selectedItemIndex, multiplies the tab
     * width for the indicator x and is passed to the listener.
     */
    enum class BottomNavigationMenu(val menu: Int) {
        MY_TASK(0),
        WORK_ORDER(1),
        INSPECTION(2),
        MORE(3),
    }

    /**
     * Only the inner bottomLayout height changes; requestLayout applies the new height on the next
     * layout pass.
     */
    fun onScrollUp() {
        findViewById<ConstraintLayout>(R.id.bottomLayout).layoutParams.height = targetHeight
        requestLayout()
    }

    fun onScrollDown() {
        findViewById<ConstraintLayout>(R.id.bottomLayout).layoutParams.height = originalHeight
        requestLayout()
    }

    fun setMyTaskCount(count : Int){
        findViewById<EFTextView>(R.id.tvMyTaskCount).text = getBottomNavigationCount(count)
    }

    fun setWorkOrderCount(count : Int){
        findViewById<EFTextView>(R.id.tvWorkOrderCount).text = getBottomNavigationCount(count)
    }

    fun setInspectionCount(count : Int){
        findViewById<EFTextView>(R.id.tvInspectionCount).text = getBottomNavigationCount(count)
    }

    /**
     * Each referenced id is looked up from the root of the whole hierarchy, not inside the group's
     * own parent.
     */
    private fun Group.setAllOnClickListener(listener: View.OnClickListener?) {
        referencedIds.forEach { id ->
            rootView.findViewById<View>(id).setOnClickListener(listener)
        }
    }

    /**
     * 150 shows as "99+", 99 as "99", and a negative count is shown unchanged.
     */
    private fun getBottomNavigationCount(count : Int) = if(count > 99) "99+" else count.toString()
}
