/*
 * Shows the stock locations a DAO lookup returns for the given AP code and property, sorted by
 * name, in a bottom sheet. The constructor takes the ids and a callback. A tap passes the chosen
 * location to that callback and then dismisses the sheet. The sheet cannot be hidden by dragging,
 * yet it remains cancelable, and a copy that the framework recreates is closed at once.
 */
package com.eldevo.facilities.screens.material.materiallocation

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.MaterialLocationsAdapter
import com.eldevo.facilities.models.materials.AssetLocation
import com.eldevo.facilities.models.materials.AssetLocationDao
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Lists the stock locations of this AP code at the property; the tapped one goes to
 * onLocationSelected and the sheet closes. It shares the retire-asset sheet's list layout.
 */
class EFMaterialLocationsBottomSheet(val apCodeId: Int = 0, val propertyId: Int = 0, val onLocationSelected: (AssetLocation) -> Unit = {}) :
    BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to be called here, before onCreateDialog builds the dialog, or the style is
        // not applied.
        setStyle(STYLE_NORMAL, R.style.SettingsBottomSheetDialog)
        // Restored by the framework without its ids and callback, so it is closed.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_retire_asset, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Looks up the sheet container only after the dialog is shown. If it is not found, the
        // behaviour stays unchanged.
        dialog.setOnShowListener {
            dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let {
                // Dragging down no longer hides the sheet. Back and an outside tap still close it
                // because it stays cancelable.
                BottomSheetBehavior.from(it).isHideable = false
            }
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true
        // The shared layout's list keeps its rcv_serialIds id even though it shows locations here.
        val rcvLocations = view.findViewById<RecyclerView>(R.id.rcv_serialIds)
        rcvLocations.setHasFixedSize(true)
        // Sorted by name in ascending order. An empty result leaves the list blank.
        val locations = AssetLocationDao.fetchLocationsFor(apCodeId, propertyId).sortedBy { it.assetLocationName }
        rcvLocations.adapter = MaterialLocationsAdapter(locations) { location ->
            onLocationSelected(location)
            // The callback runs before dismissal, so the caller receives the location while the
            // sheet is still attached.
            dismiss()
        }
    }
}
