/*
 * Prompts for an app update, either forced or routine, and opens the store listing. A forced
 * update makes the dialog non-cancelable, leaves the later option's visibility as the layout
 * defines it, and keeps the dialog open after opening the store. A routine update shows later, and
 * both later and update now call shouldGoAhead on the optional listener before dismissing.
 */
package com.eldevo.facilities.dialogs

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.eldevo.facilities.R
import com.eldevo.facilities.ui.EFTextView

class AppUpdateDialog(
    context: Context,
    private var isForceUpdate: Boolean,
    private var appUpdateDialogClickListener: AppUpdateDialogClickListener? = null
) : AlertDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_update_dialog)


        if (isForceUpdate) {
            setCancelable(false)
            findViewById<EFTextView>(R.id.tvAppUpdateMessage)!!.text =
                context.getString(R.string.force_update_message)
        } else {
            findViewById<EFTextView>(R.id.tvLater)!!.visibility = View.VISIBLE
            findViewById<EFTextView>(R.id.tvAppUpdateMessage)!!.text =
                context.getString(R.string.routine_update_message)
        }

        findViewById<EFTextView>(R.id.tvLater)!!.setOnClickListener {
            appUpdateDialogClickListener?.shouldGoAhead()
            dismiss()
        }

        findViewById<EFTextView>(R.id.tvUpdateNow)!!.setOnClickListener {
            // Tries the store app's market URI first and falls back to the web listing when no
            // activity handles it; a failure in the fallback is not caught.
            try {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.eldevo.facilities")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.eldevo.facilities")
                    )
                )
            }

            // With a forced update the listener is not called and the dialog stays open.
            if (!isForceUpdate) {
                appUpdateDialogClickListener?.shouldGoAhead()
                dismiss()
            }
        }
    }


    interface AppUpdateDialogClickListener {

        fun shouldGoAhead()

    }
}
