/*
 * Shows a themed dialog whose toolbar navigation button closes it, and styles its text when it is
 * created. The header text from R.string.entrata gets alternating bold and display typefaces over
 * fixed character ranges. The subdomain label and URL views get a semi-bold italic typeface. Every
 * typeface is loaded from assets again each time the dialog is created.
 */
package com.eldevo.facilities.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import com.eldevo.facilities.R
import com.eldevo.facilities.utils.EFCustomTypefaceSpan
import kotlinx.android.synthetic.main.dialogue_subdomain.*

class SubDomainDialog(var activity: Activity) : Dialog(activity, R.style.DialogTheme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialogue_subdomain)

        // The toolbar's navigation button is the dialog's only close control here, since it simply
        // dismisses the dialog.
        toolBar.setNavigationOnClickListener {
            this.dismiss()
        }
        setSubDomainScreenFonts()
        // The navigation icon is tinted black, with the color resolved against the activity's
        // theme.
        toolBar.navigationIcon?.setTint(activity.resources.getColor(R.color.black,activity.theme))

    }

    private fun setSubDomainScreenFonts() {
        val textToBeStyled: String = activity.resources.getString(R.string.entrata)
        val entrataText: Spannable = SpannableStringBuilder(textToBeStyled)

        // sKey holds the start index of each span. The spans run bold [0,2), display [2,3), bold
        // [3,5), display [5,6) and bold [6,7), so the string needs at least 7 characters or
        // setSpan throws an IndexOutOfBoundsException. Characters from index 7 on get no span.
        var sKey = 0
        // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at a span's end takes its typeface, while
        // text inserted at its start does not.
        entrataText.setSpan(
            EFCustomTypefaceSpan(
                "",
                Typeface.createFromAsset(
                    activity.assets,
                    activity.getString(R.string.brown_entrata_bold_font_full_path)
                )
            ), sKey, (sKey + 2), Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )

        sKey = 2
        entrataText.setSpan(
            EFCustomTypefaceSpan(
                "",
                Typeface.createFromAsset(
                    activity.assets,
                    activity.getString(R.string.brown_entrata_display_font_full_path)
                )
            ),
            sKey,
            sKey + 1,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        sKey = 3
        entrataText.setSpan(
            EFCustomTypefaceSpan(
                "",
                Typeface.createFromAsset(
                    activity.assets,
                    activity.getString(R.string.brown_entrata_bold_font_full_path)
                )
            ),
            sKey,
            sKey + 2,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        sKey = 5
        entrataText.setSpan(
            EFCustomTypefaceSpan(
                "",
                Typeface.createFromAsset(
                    activity.assets,
                    activity.getString(R.string.brown_entrata_display_font_full_path)
                )
            ),
            sKey,
            sKey + 1,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )

        sKey=6

        entrataText.setSpan(
            EFCustomTypefaceSpan(
                "",
                Typeface.createFromAsset(
                    activity.assets,
                    activity.getString(R.string.brown_entrata_bold_font_full_path)
                )
            ),
            sKey,
            sKey + 1,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )

        // The spans show only because the Spannable itself is assigned to the view, not its plain
        // string.
        tvHeaderTitle.text = entrataText

        tvSubdomain.typeface = Typeface.createFromAsset(
            activity.assets,
            activity.getString(R.string.montserrat_semi_bold_italic)
        )

        // Each createFromAsset call builds a separate Typeface, so this view and tvSubdomain do
        // not share one object.
        tvDialogSubdomainDomainUrl.typeface =  Typeface.createFromAsset(
            activity.assets,
            activity.getString(R.string.montserrat_semi_bold_italic)
        )
    }
}
