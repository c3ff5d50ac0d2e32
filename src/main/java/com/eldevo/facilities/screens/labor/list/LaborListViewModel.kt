/*
 * Keeps the labor list for the list screen. loadLabors fetches the labors of one maintenance
 * request from LaborRepository, orders them and publishes them through liveLabors. apiDeleteLabor
 * asks the repository to delete one labor and republishes the list on success.
 */
package com.eldevo.facilities.screens.labor.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.eldevo.facilities.models.workorder.maintenancerequests.Labor
import com.eldevo.facilities.screens.base.BaseViewModel
import com.eldevo.facilities.screens.labor.LaborRepository

class LaborListViewModel constructor(private val laborRepository: LaborRepository) : BaseViewModel() {


    // Region which holds data for UI.
    private var liveLaborsLocal: MutableLiveData<List<Labor>> = MutableLiveData<List<Labor>>()

    val liveLabors: LiveData<List<Labor>>
        get() = liveLaborsLocal


    /**
     * Load labors by maintenanceRequestId, newest start first
     *
     * @param maintenanceRequestId
     */
    fun loadLabors(maintenanceRequestId: Int) {
        val labors = laborRepository.loadLabors(maintenanceRequestId)
        if (labors.isNotEmpty()) {
            // Entries with equal laborStartDatetime keep their repository order, since the sort is
            // stable.
            val sortedLabors = labors.sortedByDescending { it.laborStartDatetime }
            liveLaborsLocal.postValue(sortedLabors)
        } else {
            // An empty result is still posted, so observers clear the list and total.
            liveLaborsLocal.postValue(labors)
        }
    }

    fun apiDeleteLabor(labor: Labor, propertyId:Int, onResponse: (String?, Boolean) -> Unit) {
        // Sets the flag on the caller's object before the repository call, so it stays set even if
        // deletion fails.
        labor.isNativeDeleted = true
        laborRepository.deleteLabor(labor, propertyId) { message, isSuccess ->
            if (isSuccess) {
                // The reload is posted before onResponse runs. A null maintenanceRequestId falls
                // back to 0.
                loadLabors(labor.maintenanceRequestId ?: 0)
            }
            onResponse.invoke(message, isSuccess)
        }
    }

}
