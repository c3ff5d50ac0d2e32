package com.eldevo.facilities.dialogs

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.Group
import com.eldevo.facilities.R
import com.eldevo.facilities.ui.EFTextView

/**
 * Custom native alert dialog
 *
 * @property title it will contain the custom title of alert dialog
 * @property message it will contain the custom message of alert dialog
 * @property positiveButtonTitle it will contain the custom positive button title of alert dialog
 * @property negativeButtonTitle it will contain the custom negative button title of alert dialog
 * @property neutralButtonTitle it will contain the custom neutral button title of alert dialog
 */

class CustomNativeAlertDialog(
    context: Context, private val title: String = "",
    private val message: String,
    private val positiveButtonTitle: String =
        context.getString(R.string.yes),
    private val negativeButtonTitle: String =
        context.getString(R.string.no),
    private val neutralButtonTitle: String =
        context.getString(R.string.ok)
) : AlertDialog(context) {

    /** Listener for the positive and negative buttons; when set, those buttons are shown */

    var positiveNegativeBtnListener: PositiveNegativeButtonClickListener? = null

    /** Listener for the neutral button; when set, the positive and negative buttons are hidden */
    var neutralBtnListener: NeutralButtonClickListener? = null

    // The callers set the listeners through these calls; the JVM names keep them apart from the
    // property setters.
    @JvmName("setPositiveNegativeBtnListenerCall")
    fun setPositiveNegativeBtnListener(listener: PositiveNegativeButtonClickListener) {
        positiveNegativeBtnListener = listener
    }

    @JvmName("setNeutralBtnListenerCall")
    fun setNeutralBtnListener(listener: NeutralButtonClickListener) {
        neutralBtnListener = listener
    }

    /**
     * Button text and listeners are read only here, and onCreate runs once on the first show(), so
     * both listeners must be set before showDialog() is called. Setting them later does not change
     * the buttons.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.custom_native_alert_dialog)
        // Back press and outside touches do not close the dialog, and the button handlers never
        // dismiss it. The listener must call dismissDialog().
        setCancelable(false)
        findViewById<EFTextView>(R.id.txtMessage).text = message
        findViewById<EFTextView>(R.id.txtTitle).visibility =
            if (title.isEmpty()) View.GONE else View.VISIBLE
        findViewById<EFTextView>(R.id.txtTitle).text = title

        // A local copy lets the lambdas use a non-null listener. The click handlers keep this
        // instance even if the property is reassigned.
        val positiveNegativeListener = positiveNegativeBtnListener
        if (null != positiveNegativeListener) {
            findViewById<EFTextView>(R.id.btnYes).text = positiveButtonTitle
            findViewById<EFTextView>(R.id.btnNo).text = negativeButtonTitle
            findViewById<EFTextView>(R.id.btnNeutral).visibility = View.GONE

            findViewById<EFTextView>(R.id.btnYes).setOnClickListener {
                positiveNegativeListener.onPositiveButtonClick()
            }

            findViewById<EFTextView>(R.id.btnNo).setOnClickListener {
                positiveNegativeListener.onNegativeButtonClick()
            }
        }


        // This runs after the positive/negative block. If both listeners are set, the neutral one
        // wins and the yes/no group is hidden. If neither is set, no button gets a click handler.
        val neutralListener = neutralBtnListener
        if (null != neutralListener) {
            findViewById<EFTextView>(R.id.btnNeutral).text = neutralButtonTitle
            findViewById<Group>(R.id.grpPositiveNegativeBtn).visibility = View.GONE

            findViewById<EFTextView>(R.id.btnNeutral).setOnClickListener {
                neutralListener.onNeutralButtonClick()
            }
        }
    }

    /**
     * Interface used for listeners of the positive and negative buttons of the dialog
     */
    interface PositiveNegativeButtonClickListener {
        fun onPositiveButtonClick()

        fun onNegativeButtonClick()

    }

    fun interface NeutralButtonClickListener {
        fun onNeutralButtonClick()
    }

    /**
     * Any exception from show() is printed and swallowed, so the caller gets no signal that the
     * dialog did not appear.
     */
    fun showDialog() {
        try {
            show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dismissDialog(){
        dismiss()
    }


}
