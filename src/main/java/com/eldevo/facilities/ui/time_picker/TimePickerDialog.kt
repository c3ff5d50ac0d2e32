/*
 * Lets the user enter a time in hour and minute text fields, either as a 12-hour clock with an
 * AM/PM choice or as a duration of up to 999 hours, and hands the result to a Callback. The
 * constructor's time object is both the starting value and the result. setupView writes it into
 * the fields, and after that every edit zeroes the matching part of time and reads both fields
 * back through updateData. checkButton runs after each change and enables Save only while hours
 * plus minutes is above zero. Save reads the fields once more and passes the same time object to
 * the callback but does not dismiss the dialog itself.
 */
package com.eldevo.facilities.ui.time_picker

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment

import com.eldevo.facilities.R
import com.eldevo.facilities.models.EFTime
import com.eldevo.facilities.ui.EFBorderLessButton
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.InputFilterMinMax
import com.google.android.material.textfield.TextInputEditText

/**
 * is12hr picks the mode. time is updated in place as the fields change, so the caller's instance
 * holds the last parsed value even when the dialog is closed without saving.
 */
class TimePickerDialog(val title: String = "", private val is12hr: Boolean = false, var time: EFTime = EFTime(0, 0, false), val callback: Callback? = null): DialogFragment() {

    interface Callback {
        /**
         * Called from Save with the updated time and this dialog, which stays open unless the
         * receiver dismisses it.
         */
        fun onClick(time: EFTime, dialogFragment: DialogFragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored by the framework without its time and callback, so it is closed.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_time_picker_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupView runs before setupListeners, so the starting values are written without firing
        // the text watchers. Those watchers zero parts of time and move focus to minutes once the
        // hour is full.
        setupView(view)
        setupListeners(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Asks for the keyboard to be visible and opens it on the hour field, so typing can start
        // without a tap.
        this.dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        view?.findViewById<TextInputEditText>(R.id.textInputEditHour)?.let { showSoftKeyboard(requireContext(), it) }
    }

    override fun onStart() {
        super.onStart()
        // The wrap-content size and the transparent window background leave only the inflated
        // layout visible.
        this.dialog?.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The dialog cannot be cancelled, so only the close icon, the callback or a restore dismisses it.
        dialog?.setCancelable(false)
    }

    private fun setupView(view: View) {
        view.findViewById<EFTextView>(R.id.tvTitle).run {
            text = title
        }

        // A zero value is left empty so the field shows its hint instead of "00", and hours below
        // follow the same rule. For example, 5 minutes shows as "05".
        if (time.min > 0) {
            view.findViewById<TextInputEditText>(R.id.textInputEditMinutes).run {
                setText(String.format("%02d", time.min))
            }
        }

        view.findViewById<Group>(R.id.groupHoursMinutes).run {
            isVisible = !is12hr
        }

        view.findViewById<RadioGroup>(R.id.radioGroupAMPM).run {
            isVisible = is12hr
        }

        if (is12hr) {
            if (time.hr > 0) {
                view.findViewById<TextInputEditText>(R.id.textInputEditHour).run {
                    setText(String.format("%02d", time.hr))
                }
            }

            // In 12-hour mode the hour field takes two characters with InputFilterMinMax(0, 12),
            // and the minutes field takes two with (0, 59).
            view.findViewById<TextInputEditText>(R.id.textInputEditHour).run {
                filters = arrayOf(
                    InputFilter.LengthFilter(2),
                    InputFilterMinMax(0, 12)
                )
            }

            view.findViewById<TextInputEditText>(R.id.textInputEditMinutes).run {
                filters = arrayOf(
                    InputFilter.LengthFilter(2),
                    InputFilterMinMax(0, 59)
                )
            }

            // time.a being true means AM, because updateData reads it from tvAM, so only the PM
            // button needs clicking here.
            if (!time.a) {
                view.findViewById<RadioButton>(R.id.tvPM).performClick()
            }
        } else {

            if (time.hr > 0) {
                view.findViewById<TextInputEditText>(R.id.textInputEditHour).run {
                    // Duration mode pads hours to three digits, so 7 hours shows as "007". This
                    // matches the three-character limit and the "000" hint.
                    setText(String.format("%03d", time.hr))
                }
            }

            view.findViewById<TextInputEditText>(R.id.textInputEditHour).run {
                filters = arrayOf(
                    InputFilter.LengthFilter(3),
                    InputFilterMinMax(0, 999)
                )
                hint = "000"
            }

            view.findViewById<TextInputEditText>(R.id.textInputEditMinutes).run {
                filters = arrayOf(
                    InputFilter.LengthFilter(2),
                    InputFilterMinMax(0, 59)
                )
            }
        }

        // Sets Save's starting enabled state from the initial time, so 0 h 0 min leaves it
        // disabled.
        checkButton(view)
        view?.findViewById<TextInputEditText>(R.id.textInputEditHour)?.requestFocus()
    }

    private fun setupListeners(view: View) {
        view.findViewById<EFBorderLessButton>(R.id.btSave).setOnClickListener {
            updateData(view)
            callback?.onClick(time, this@TimePickerDialog)
        }
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            this@TimePickerDialog.dismiss()
        }

        view.findViewById<TextInputEditText>(R.id.textInputEditHour).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // Zeroing first matters because updateData skips empty fields. Without it,
                // clearing the hour field would keep the previous hour and Save would stay
                // enabled.
                time.hr = 0
                checkButton(view)
                // Jump to the minutes field once the hour field is full
                if (sequence?.length == (if (is12hr) 2 else 3)) {
                    view.findViewById<TextInputEditText>(R.id.textInputEditMinutes).requestFocus()
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })

        view.findViewById<TextInputEditText>(R.id.textInputEditMinutes).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // This is the same reset as for hours, so an emptied minutes field counts as 0.
                time.min = 0
                checkButton(view)
            }

            override fun afterTextChanged(editable: Editable?) {}
        })

        view.findViewById<TextInputEditText>(R.id.textInputEditMinutes).setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_DONE) {
                hideSoftKeyboard(requireContext(), view.findViewById<TextInputEditText>(R.id.textInputEditMinutes))
                // Making the field non-focusable clears its focus. Turning touch-mode focus back
                // on keeps it tappable afterwards. Returning false still lets the default Done
                // handling run.
                view.findViewById<TextInputEditText>(R.id.textInputEditMinutes).isFocusable = false
                view.findViewById<TextInputEditText>(R.id.textInputEditMinutes).isFocusableInTouchMode = true
            }
            false
        }
    }

    private fun hideSoftKeyboard(context: Context, view: View) {
        // Hides the keyboard only when an input method service exists and is active, using the
        // given view's window token.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (imm != null) {
            if (imm.isActive) {
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    private fun showSoftKeyboard(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInputFromWindow flips the keyboard's state, so this opens it only when it is
        // currently hidden.
        imm.toggleSoftInputFromWindow(view.applicationWindowToken, InputMethodManager.SHOW_FORCED, 0)
    }

    /**
     * Parses each non-empty, trimmed field into time, so " 9" becomes 9, and leaves time unchanged
     * for empty fields. In 12-hour mode it also copies the AM button's state into time.a.
     */
    private fun updateData(view: View) {
        val hasHours = view.findViewById<TextInputEditText>(R.id.textInputEditHour).text.toString().trim().isNotEmpty()
        val hasMinutes = view.findViewById<TextInputEditText>(R.id.textInputEditMinutes).text.toString().trim().isNotEmpty()
        if (hasHours) {
            time.hr = view.findViewById<TextInputEditText>(R.id.textInputEditHour).text.toString().trim().toInt()
        }
        if (hasMinutes) {
            time.min = view.findViewById<TextInputEditText>(R.id.textInputEditMinutes).text.toString().trim().toInt()
        }
        if (is12hr) {
            time.a = view.findViewById<RadioButton>(R.id.tvAM).isChecked
        }
    }

    private fun checkButton(view: View) {
        updateData(view)
        // Save is enabled only while the sum is positive. An empty hour with "30" minutes gives 0
        // + 30 and enables it, while "00" and "00" disable it.
        view.findViewById<EFBorderLessButton>(R.id.btSave).isEnabled = !(time.hr + time.min <= 0)
    }

    companion object {
        const val TAG = "TimePickerDialog"
    }
}
