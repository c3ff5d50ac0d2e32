/*
 * Full-screen translucent dialog that builds three styled lines: the app title, a version and
 * build line, and an updated line with the release date. Each line is a SpannableStringBuilder
 * whose leading label gets one typeface and the rest another, through EFCustomTypefaceSpan. The
 * close image dismisses the dialog.
 */
package com.eldevo.facilities.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.widget.ImageView
import com.eldevo.facilities.BuildConfig
import com.eldevo.facilities.R
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.EFCustomTypefaceSpan
import com.eldevo.facilities.utils.isStringEmpty

/**
 * Dialog used to show the application's information
 * */

class AppDetailsDialog(var activity: Activity) : Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_about_this_info)
        showData()
        events()
    }

    private fun events() {
        findViewById<ImageView>(R.id.imgAppInfoClose).setOnClickListener {
            this.dismiss()
        }
    }

    private fun showData() {

        /**
         * Adding different typefaces to a single string using customtypeface span
         * */

        val text1 = activity.getString(R.string.facilities_by_entrata)
        val spannedString1 = SpannableStringBuilder(text1)

        // Both typefaces are loaded from asset paths held in string resources and reused for all
        // three lines.
        val typeFaceMontserratRegularFontTypeFace = Typeface.createFromAsset(
            activity.assets,
            activity.getString(R.string.montserrat_regular_font_full_path)
        )
        val typeFaceMontserratLightFontTypeFace = Typeface.createFromAsset(
            activity.assets,
            activity.getString(R.string.montserrat_light_font_full_path)
        )

        // The ranges come from literal lengths: "Facilities" gives 0 to 10 for the regular face,
        // and "Facilities " starts the light face at 11, so the split falls correctly only when
        // the resource text begins with "Facilities ".
        spannedString1.setSpan(
            EFCustomTypefaceSpan(
                "",
                typeFaceMontserratRegularFontTypeFace
            ), 0, "Facilities".length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spannedString1.setSpan(
            EFCustomTypefaceSpan(
                "",
                typeFaceMontserratLightFontTypeFace
            ),
            "Facilities ".length, spannedString1.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE

        )

        findViewById<EFTextView>(R.id.tvAppInfoFacilitiesTitle1).text = spannedString1


        // The version line is set only when VERSION_NAME is non-empty; otherwise the view keeps
        // its layout text.
        if (!BuildConfig.VERSION_NAME.isStringEmpty()) {

            val text2 = activity.getString(R.string.about_this_app_version) + " " + BuildConfig.VERSION_NAME + " " + context.getString(R.string.about_this_app_build_text) + " " + BuildConfig.VERSION_CODE

            val spannedString2 = SpannableStringBuilder(text2)
            // The light face covers indices 0 to 6 and the regular face runs from 8 to the end, so
            // the offsets expect a seven-character label followed by a space.
            spannedString2.setSpan(
                EFCustomTypefaceSpan(
                    "",
                    typeFaceMontserratLightFontTypeFace
                ), 0, 7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            spannedString2.setSpan(
                EFCustomTypefaceSpan(
                    "",
                    typeFaceMontserratRegularFontTypeFace
                ),
                8, spannedString2.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE

            )
            findViewById<EFTextView>(R.id.tvAppInfoVersionTitle).text = spannedString2
        }

        // Uses the same fixed 0 to 7 and 8 to end split as the version line, so this label is also
        // expected to be seven characters before its space.
        val text3 = activity.getString(R.string.updated_text) + " " + activity.getString(R.string.app_release_date)

        val spannedString3 = SpannableStringBuilder(text3)
        spannedString3.setSpan(
            EFCustomTypefaceSpan(
                "",
                typeFaceMontserratLightFontTypeFace
            ), 0, 7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spannedString3.setSpan(
            EFCustomTypefaceSpan(
                "",
                typeFaceMontserratRegularFontTypeFace
            ),
            8, spannedString3.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE

        )

        findViewById<EFTextView>(R.id.tvUpdatedTitle).text = spannedString3



    }

}
