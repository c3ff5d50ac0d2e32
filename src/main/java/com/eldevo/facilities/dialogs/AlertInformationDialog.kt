/*
 * Shows one message in a themed dialog; the close icon and the close button both route to onClick,
 * which dismisses it.
 */
package com.eldevo.facilities.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.eldevo.facilities.R
import com.eldevo.facilities.ui.EFBorderLessButton
import com.eldevo.facilities.ui.EFTextView

/**
 * The window's look comes from the DialogTheme_AlertInformationDialog style rather than from code
 * here.
 */
class AlertInformationDialog(var activity: Activity, private val message: String =""): Dialog(activity,R.style.DialogTheme_AlertInformationDialog), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialogue_alert_information)

        findViewById<EFTextView>(R.id.tvAlertMessage).text = message
        findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener(this)
        findViewById<EFBorderLessButton>(R.id.btnClose).setOnClickListener(this)

    }

    /**
     * Both close controls share this handler, so the tapped view is not checked.
     */
    override fun onClick(v: View?) {
        dismiss()
    }
}
