/*
 * Shows a bottom sheet with pass and fail actions for an inspection problem. A tap reports true
 * for pass or false for fail to the listener given at construction, then closes the sheet. The
 * sheet cannot be hidden by dragging, but it stays cancelable.
 */
package com.eldevo.facilities.ui.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.eldevo.facilities.R
import com.eldevo.facilities.ui.EFTextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The listener is optional; when it is null, a tap only dismisses. The default argument also gives
 * the class a no-argument constructor.
 */
class EFPassFailBottomSheet(private val onActionSelectionListener: OnActionSelectionListener? = null) : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.SettingsBottomSheetDialog)
        // Restored by the framework without its listener, so it is closed.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
       // Inflated against the container without attaching, as the fragment adds the view itself.
       return inflater.inflate(R.layout.bottom_sheet_inspection_problem_pass_fail_action, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Fetches the behavior from the Material container once shown, so it is only changed after
        // the dialog has a window.
        dialog.setOnShowListener {
            val bottomSheet: FrameLayout =
                dialog.findViewById(R.id.design_bottom_sheet)
            val behavior: BottomSheetBehavior<*> =
                BottomSheetBehavior.from(bottomSheet)

            behavior.isHideable = false
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true
        // The listener is notified before dismiss, while the fragment is still attached.
        requireView().findViewById<EFTextView>(R.id.tvPassAction).setOnClickListener {
            onActionSelectionListener?.onPassFailActionSelected(true)
            dismiss()
        }
        requireView().findViewById<EFTextView>(R.id.tvFailAction).setOnClickListener {
            onActionSelectionListener?.onPassFailActionSelected(false)
            dismiss()
        }
    }

    /**
     * Implementers receive true for pass and false for fail.
     */
    interface OnActionSelectionListener {
        fun onPassFailActionSelected(isPassSelected: Boolean)
    }
}
