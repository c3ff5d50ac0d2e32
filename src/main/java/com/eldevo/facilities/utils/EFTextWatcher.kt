/*
 * Forwards only the after-change callback of a text field to an optional listener. The
 * before-change and on-change callbacks do nothing, and with no listener set, every edit is
 * ignored.
 */
package com.eldevo.facilities.utils

import android.text.Editable
import android.text.TextWatcher

class EFTextWatcher() : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        textChangeListener?.afterTextChange()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    var textChangeListener: TextChangeListener? = null

    interface TextChangeListener {
        fun afterTextChange()
    }

}
