/*
 * Shows a bottom sheet that lists the in-service fixed assets of one property and unit space, each
 * labelled with its AP code name, so the user can pick one. The list is built once in
 * onViewCreated. Assets are fetched, paired with their AP code names, sorted by that name and then
 * prefixed with a "do not retire" entry. Tapping any row passes it to onSerialIdSelected and
 * closes the sheet.
 */
package com.eldevo.facilities.screens.material.retireasset

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.RetireAssetAdapter
import com.eldevo.facilities.models.materials.ApCodeDao
import com.eldevo.facilities.models.materials.FixedAsset
import com.eldevo.facilities.models.materials.FixedAssetDao
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class EFRetireAssetBottomSheet(val propertyId: Int = 0, val unitSpaceId: Int = 0, val onSerialIdSelected: (item: RetireAssetAdapter.RetireAssetItem) -> Unit = {}) :
    BottomSheetDialogFragment() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.SettingsBottomSheetDialog)
        // Restored by the framework without its property and callback, so it is closed.
        if (savedInstanceState != null) dismiss()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_retire_asset, container, false)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.setOnShowListener {
            val sheetDialog = dialog
            val parentLayout =
                sheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            // Assumes the standard bottom sheet container exists, and a null lookup throws here.
            // With hiding off the sheet cannot be dragged away, but isCancelable still lets a back
            // press or an outside tap close it.
            val behaviour = BottomSheetBehavior.from(parentLayout!!)
            behaviour.isHideable = false
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true

        val rvSerialIds = requireView().findViewById<RecyclerView>(R.id.rcv_serialIds)
        rvSerialIds.setHasFixedSize(true)

        val fixedAssetsData =
            FixedAssetDao.fetchInServiceFixedAssetsFor(propertyId, unitSpaceId = unitSpaceId)

        // When there are no assets, no adapter is set, so the list stays empty and does not even
        // offer the "do not retire" choice.
        if (fixedAssetsData.isNotEmpty()) {

            val retireAssetItems = mutableListOf<RetireAssetAdapter.RetireAssetItem>()
            fixedAssetsData.forEach {
                // Every asset's AP code must be found for this property; a null result throws and
                // the sheet fails to build.
                val apCodesData = ApCodeDao.fetchApCodeFor(propertyId, it.apCodeId)!!
                retireAssetItems.add(
                    RetireAssetAdapter.RetireAssetItem(
                        apCodesData.apCodeName,
                        it
                    )
                )
            }

            // Sorting runs before the extra entry is inserted, so that entry stays first whatever
            // its text.
            val finalItems = retireAssetItems.sortedBy {
                it.apCodeName
            }.toMutableList()

            finalItems.add(
                0,
                RetireAssetAdapter.RetireAssetItem(
                    DO_NOT_RETIRE_EXISTING_ASSET,
                    FixedAsset().apply {
                        // Asset id 0 and the DO_NOT_RETIRE_EXISTING_ASSET label set this row apart
                        // from the fetched assets.
                        assetId = 0
                    })
            )

            val rcvSerialIds = requireView().findViewById<RecyclerView>(R.id.rcv_serialIds)
            rcvSerialIds.adapter = RetireAssetAdapter(finalItems) { retireAssetItem ->
                onSerialIdSelected(retireAssetItem)
                // The sheet closes right after the callback has run.
                dismiss()
            }
        }
    }

    companion object {

        const val DO_NOT_RETIRE_EXISTING_ASSET = "Do Not Retire Existing Asset"

    }
}
