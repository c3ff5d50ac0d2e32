/*
 * Provides a data-binding adapter that styles a TextView by applying two fonts over fixed
 * character positions. The text is wrapped in a SpannableStringBuilder. Each range gets its own
 * EFCustomTypefaceSpan, and the builder then replaces the view's text.
 */
package com.eldevo.facilities.extensions

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.BindingAdapter
import com.eldevo.facilities.R
import com.eldevo.facilities.utils.EFCustomTypefaceSpan

/**
 * Layouts reach this through the entrataTextFormat attribute; the ?.let skips all work when the
 * view has no context.
 */
@BindingAdapter("entrataTextFormat")
fun setAppEntrataTextFormat(textView: TextView, text: String) {
    textView.context?.let { context ->
        val spannable = SpannableStringBuilder(text)
        val boldFont = ResourcesCompat.getFont(context, R.font.brown_entrata_bold_font)
        val regularFont = ResourcesCompat.getFont(context, R.font.brown_entrata_display_font)
        // If either font fails to load, the plain text is still set, just without spans.
        if (boldFont != null && regularFont != null) {
            // Alternates bold and display fonts over fixed character ranges
            spannable.setSpan(EFCustomTypefaceSpan("", boldFont), 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            spannable.setSpan(EFCustomTypefaceSpan("", regularFont), 2, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            spannable.setSpan(EFCustomTypefaceSpan("", boldFont), 3, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            spannable.setSpan(EFCustomTypefaceSpan("", regularFont), 5, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            // Positions 0-1, 3-4 and 6 onward are bold, while 2 and 5 use the display font. The
            // text must be at least six characters long, or setSpan throws on the fixed ends.
            spannable.setSpan(EFCustomTypefaceSpan("", boldFont), 6, text.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        textView.setText(spannable)
    }
}
