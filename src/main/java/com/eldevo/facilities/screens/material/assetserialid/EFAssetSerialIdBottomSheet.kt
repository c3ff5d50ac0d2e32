package com.eldevo.facilities.screens.material.assetserialid

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.MaterialSerialIdAdapter
import com.eldevo.facilities.models.materials.FixedAsset
import com.eldevo.facilities.models.materials.FixedAssetDao
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Lists the property's assets of this AP code that are not yet in service, by serial number; the
 * tapped one goes to onSerialIdSelected and the sheet closes. It shares the retire-asset sheet's
 * list layout.
 */
class EFAssetSerialIdBottomSheet(val propertyId: Int = 0, val apCodeId: Int = 0, val onSerialIdSelected: (FixedAsset) -> Unit = {}) :
    BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.SettingsBottomSheetDialog)
        // Restored by the framework without its property and callback, so it is closed.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_retire_asset, container, false)
    }

    /**
     * The design_bottom_sheet view exists only once the dialog is shown, so the behaviour is
     * changed in the show listener.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener {
            dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let {
                BottomSheetBehavior.from(it).isHideable = false
            }
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true
        val rcvSerialIds = view.findViewById<RecyclerView>(R.id.rcv_serialIds)
        rcvSerialIds.setHasFixedSize(true)
        val fixedAssets = FixedAssetDao.fetchNotInServiceFixedAssetsFor(propertyId, apCodeId).sortedBy { it.serialNumber }
        rcvSerialIds.adapter = MaterialSerialIdAdapter(fixedAssets) { fixedAsset ->
            onSerialIdSelected(fixedAsset)
            dismiss()
        }
    }
}
