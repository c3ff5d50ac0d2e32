/*
 * Holds the form state for adding or editing a work-order material and passes lookups and
 * submissions to AddEditMaterialRepository. Lookup methods return the repository's results
 * directly. getMaterialPickList and the three send methods instead set InProgress on a LiveData,
 * then set Success or Failed from the repository callbacks. The selected ApCode is kept in
 * materialData, and setMaterial copies its id into material, which validateForm checks according
 * to the asset type.
 */
package com.eldevo.facilities.screens.material.addeditmaterial

import androidx.lifecycle.MutableLiveData

import com.eldevo.facilities.models.materials.ApCode
import com.eldevo.facilities.models.materials.Asset
import com.eldevo.facilities.models.materials.AssetLocation
import com.eldevo.facilities.models.materials.AssetType
import com.eldevo.facilities.models.materials.ModelWorkOrdersMaterial
import com.eldevo.facilities.screens.base.BaseViewModel

class AddEditMaterialViewModel(val repository: AddEditMaterialRepository) :
    BaseViewModel() {

    val getMaterialPickListApiStatus = MutableLiveData<GetMaterialPickListApiStatus>()
    val sendMaterialApiStatus = MutableLiveData<SendMaterialApiStatus>()
    /**
     * Holds the last id passed to isApCodeChanged. It starts at 0, so the first non-zero selection
     * counts as a change.
     */
    var apCodeId: Int = 0
    val materialData = MutableLiveData<ApCode>()
    var unitSpaceId: Int = 0
    var assetId: Int = 0
    var retireAssetId: Int = 0
    /**
     * The material the form is building: setMaterial writes its apCodeId, and validateForm reads
     * apCodeId and assetLocationId.
     */
    var material = ModelWorkOrdersMaterial()

    override fun onCleared() {
        repository.onClear()
        super.onCleared()
    }

    fun getApCode(): ApCode? = materialData.value

    /**
     * Stores the new id as a side effect. From 0, calling with 5 returns true, and calling again
     * with 5 returns false.
     */
    fun isApCodeChanged(selectedApCodeId: Int): Boolean {
        if (selectedApCodeId != apCodeId) {
            apCodeId = selectedApCodeId
            return true
        }
        return false
    }

    fun setMaterial(apCode: ApCode) {
        // LiveData.setValue must run on the main thread.
        materialData.value = apCode
        material.apCodeId = apCode.apCodeId
    }

    fun fetchAssetsFor(
        apCodeId: Int,
        assetLocationId: Int
    ): List<Asset> =
        repository.fetchAssetsFor(apCodeId, assetLocationId)

    fun fetchAssetFor(
        propertyId: Int,
        apCodeId: Int,
        assetLocationId: Int
    ): Asset? {
        return repository.fetchAssetFor(propertyId, apCodeId, assetLocationId)
    }

    fun fetchIsTrackInventoryQuantity(propertyId: Int) =
        repository.fetchIsTrackInventoryQuantity(propertyId)

    fun fetchApCodeFor(
        propertyId: Int,
        apCodeId: Int
    ): ApCode {
        return repository.fetchApCodeFor(propertyId, apCodeId)
    }

    fun fetchLocationFor(
        apCodeId: Int,
        propertyId: Int,
        assetLocationId: Int
    ): AssetLocation? {
        return repository.fetchLocationFor(apCodeId, propertyId, assetLocationId)
    }

    fun fetchDefaultLocation(
        apCodeId: Int,
        propertyId: Int
    ): AssetLocation? {
        return repository.fetchDefaultLocation(apCodeId, propertyId)
    }

    fun isWorkOrderUnitHasInServiceAsset(propertyId: Int, maintenanceRequestId: Int) =
        repository.isWorkOrderUnitHasInServiceAsset(propertyId, maintenanceRequestId)

    /**
     * The asset type comes from materialData, but the ids come from material. INVENTORY with
     * apCodeId 7 and assetLocationId 0 fails, SERVICE with apCodeId 7 passes, and a null or other
     * type always passes.
     */
    fun validateForm(): Boolean {
        when (materialData.value?.assetType) {
            AssetType.INVENTORY -> {
                return !(material.apCodeId == 0 || material.assetLocationId == 0)
            }
            AssetType.SERVICE -> {
                return !(material.apCodeId == 0)
            }
            else -> {
                return true
            }
        }
    }

    fun getMaterialPickList(propertyId: Int) {
        getMaterialPickListApiStatus.value = GetMaterialPickListApiStatus.InProgress
        // Both callbacks assign value directly, so the repository has to invoke them on the main
        // thread.
        repository.getMaterialPickList(propertyId, {
            getMaterialPickListApiStatus.value = GetMaterialPickListApiStatus.Success
        }, {
            getMaterialPickListApiStatus.value = GetMaterialPickListApiStatus.Failed
        })
    }

    fun sendInventoryMaterial(
        propertyId: Int,
        maintenanceRequestId: Int,
        materialId: Int = -1,
        assetLocationId: Int,
        apCodeId: Int,
        assetList: List<Asset>,
        isPostedOn: Boolean = false,
        postedOn: Long = 0L
    ) {
        // InProgress is set before the request starts. Success always reports materialId -1,
        // whatever materialId was passed.
        sendMaterialApiStatus.value = SendMaterialApiStatus.InProgress
        // The repository takes apCodeId before materialId, which is the reverse of this method's
        // parameter order, and the arguments are positional.
        repository.sendInventoryMaterial(
            propertyId,
            maintenanceRequestId,
            apCodeId,
            materialId,
            assetLocationId,
            assetList,
            isPostedOn,
            postedOn, {
                sendMaterialApiStatus.value =
                    SendMaterialApiStatus.Success(it, -1)
            }, {
                sendMaterialApiStatus.value =
                    SendMaterialApiStatus.Failed(it)
            })
    }

    fun sendServiceMaterial(
        propertyId: Int,
        maintenanceRequestId: Int,
        apCodeId: Int,
        quantity: Float,
        materialId: Int = -1
    ) {
        sendMaterialApiStatus.value =
            SendMaterialApiStatus.InProgress
        repository.sendServiceMaterial(
            propertyId,
            maintenanceRequestId,
            apCodeId,
            quantity,
            materialId, {
                // Here Success echoes the materialId argument, which is -1 when the caller leaves
                // it at its default.
                sendMaterialApiStatus.value =
                    SendMaterialApiStatus.Success(it, materialId)
            }, {
                sendMaterialApiStatus.value =
                    SendMaterialApiStatus.Failed(it)
            })
    }

    fun sendFixedAsset(
        propertyId: Int,
        maintenanceRequestId: Int,
        materialId: Int,
        apCodeId: Int,
        assetId: Int,
        retireAssetId: Int,
        isPostedOn: Boolean,
        postedOn: Long
    ) {
        sendMaterialApiStatus.value = SendMaterialApiStatus.InProgress
        repository.sendFixedAssetMaterial(
            propertyId,
            maintenanceRequestId,
            apCodeId,
            materialId,
            assetId,
            retireAssetId,
            isPostedOn,
            postedOn, {
                sendMaterialApiStatus.value =
                    SendMaterialApiStatus.Success(it, materialId)
            },
            {
                sendMaterialApiStatus.value =
                    SendMaterialApiStatus.Failed(it)
            })

    }

    /**
     * Resets material and the id fields but keeps materialData and apCodeId, so isApCodeChanged
     * still compares against the last selection.
     */
    fun clearMaterial() {
        material.clear()
        unitSpaceId = 0
        assetId = 0
        retireAssetId = 0
    }
}
