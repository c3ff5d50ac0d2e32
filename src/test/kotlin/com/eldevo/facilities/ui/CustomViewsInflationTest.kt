/*
 * Checks that the app's custom views read their XML attributes and build their child views, using
 * a plain application context wrapped in the app theme. Views inflated from real layouts are
 * checked through a child's hint, text color or type. Views with no layout are built from
 * Robolectric attribute sets and checked the same way. Last, the custom alert dialog is shown in a
 * bare activity and closed through its neutral button. It is all one test, so an early failed
 * assertion hides the checks after it.
 */
package com.eldevo.facilities.ui

import com.eldevo.facilities.AppHost
import android.app.Activity
import android.app.Application
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.eldevo.facilities.R
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * With a plain Application in the config, the app's own application class is never created for
 * this test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CustomViewsInflationTest {

    /**
     * The theme wrapper gives the custom views the theme attributes they resolve, which the bare
     * application context lacks.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    @Test
    fun customViewsReadTheirAttributesFromXml() {
        val inflater = LayoutInflater.from(context)

        // Layouts as the screens inflate them: attributes are read by index.
        val quantity = inflater.inflate(R.layout.list_item_material_quantity, null)
            .findViewById<EFSimpleEditText>(R.id.edQuantity)
        assertEquals("Quantity", quantity.findViewById<EFCustomEditText>(R.id.editText).hint)
        val chip = inflater.inflate(R.layout.list_single_item_filter, null).findViewById<EFChip>(R.id.chip)
        // Clicking the chip's parent layout selects it, so its title should switch to the active
        // text color.
        chip.findViewById<View>(R.id.parentLayout).performClick()
        assertEquals(context.getColor(R.color.activeTextcolor), chip.findViewById<TextView>(R.id.tvTitle).currentTextColor)
        val sheet = inflater.inflate(R.layout.bottom_sheet_property, null)
        val component = sheet.findViewById<EFBottomTemplate>(R.id.bottomTemplate).findViewById<View>(R.id.component)
        assertNotNull(component.findViewById<View>(R.id.rvSingleItemCheck))
        assertTrue(sheet.findViewById<View>(R.id.btnDone) is EFBorderLessButton)

        // Views that no compiled layout holds yet, from an XML attribute set.
        val login = EFEditText(context, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.hintText, "User name").addAttribute(R.attr.maxLength, "20").build())
        assertEquals("User name", login.findViewById<EFCustomEditText>(R.id.etCustom).hint)
        val type = EFCheckBoxView(context, Robolectric.buildAttributeSet().addAttribute(R.attr.headerTitle, "Type")
            .addAttribute(R.attr.firstOptionText, "Service").addAttribute(R.attr.secondOptionText, "Make ready").build())
        assertEquals("Service", type.findViewById<TextView>(R.id.tvFirstOptionCheck).text.toString())
        val strip = EFTextCountStrip(context, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.stripTitle, "Open").addAttribute(R.attr.stripCount, "3").build())
        assertEquals("3", strip.findViewById<TextView>(R.id.tvStripCount).text.toString())
        // There is no assertion here: the check passes as long as building the button with this
        // font name does not throw.
        EFButton(context, Robolectric.buildAttributeSet().addAttribute(R.attr.fontName, "Montserrat-Bold.ttf").build())

        // The alert dialog with the listener set the way the screens set it.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        val alert = CustomNativeAlertDialog(activity, message = "Saved")
        // The dialog dismisses itself only through this listener, so the final isShowing check
        // tests that the neutral button calls it.
        alert.setNeutralBtnListener { alert.dismissDialog() }
        alert.showDialog()
        assertEquals("Saved", alert.findViewById<TextView>(R.id.txtMessage).text.toString())
        alert.findViewById<View>(R.id.btnNeutral).let(AppHost::tap)
        assertFalse(alert.isShowing)
    }
}
