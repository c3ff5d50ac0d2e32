package com.eldevo.facilities.screens.inspection_redesign.base

import android.os.Bundle
import android.widget.Toast
import androidx.annotation.LayoutRes
import com.eldevo.facilities.screens.BaseActivity

/**
 * Inheriting from this activity, will make sure that all things
 * have been set up properly for the screen to work.
 *
 */
abstract class InspectionBaseActivity : BaseActivity() {

    @get:LayoutRes
    protected abstract var layoutResourceId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A zero layout id skips setContentView, so a subclass can set its own content inside
        // onCreate().
        if (layoutResourceId != 0) {
            setContentView(layoutResourceId)
        }

        // Runs after super.onCreate and after the layout is set, so subclass views can be looked
        // up here.
        onCreate()
    }

    /**
     * Will be called after setContentView function is called with the layoutResourceId. This should
     * behave same as an onCreate function would.
     *
     */
    abstract fun onCreate()

    fun showToast(message: String) {
        Toast.makeText(this@InspectionBaseActivity, message, Toast.LENGTH_SHORT).show()
    }
}
