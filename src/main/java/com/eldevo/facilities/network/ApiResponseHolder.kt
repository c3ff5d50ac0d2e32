/*
 * Caches one Retrofit response per request kind in a map keyed by private operation names, so a
 * response stored in one place can be picked up later elsewhere. Adding under a key that is
 * already present replaces the earlier response. Tasks, work orders and inspections are removed
 * when read. Pick lists and residents stay until they are removed explicitly or clearAllData runs.
 */
package com.eldevo.facilities.network

import com.eldevo.facilities.network.response.ServerResponse
import retrofit2.Response

object ApiResponseHolder {

    private const val GET_FACILITY_APP_PICK_LISTS = "getFacilityAppPicklists"
    private const val GET_PROPERTY_RESIDENTS_AND_UNITS = "getPropertyResidentsAndUnits"
    private const val GET_MY_TASKS = "getMyTasks"
    private const val GET_WORK_ORDERS = "getWorkOrders"
    private const val GET_INSPECTIONS = "getInspections"

    /**
     * A plain HashMap; no method here synchronizes access to it.
     */
    private val responseHashMap = hashMapOf<String,Response<ServerResponse>>()

    fun clearAllData(){
        responseHashMap.clear()
    }

    fun addPickLists(response : Response<ServerResponse>){
        add(GET_FACILITY_APP_PICK_LISTS,response)
    }

    fun addPropertyResidentsAndUnits(response: Response<ServerResponse>){
        add(GET_PROPERTY_RESIDENTS_AND_UNITS,response)
    }

    fun addMyTasks(response: Response<ServerResponse>){
        add(GET_MY_TASKS,response)
    }

    fun addWorkOrders(response: Response<ServerResponse>){
        add(GET_WORK_ORDERS,response)
    }

    fun addInspections(response: Response<ServerResponse>){
        add(GET_INSPECTIONS,response)
    }

    /**
     * Reads without removing; call removePickLists once the response is handled.
     */
    fun getPickLists() = responseHashMap[GET_FACILITY_APP_PICK_LISTS]

    fun getResidentsAndUnits() = responseHashMap[GET_PROPERTY_RESIDENTS_AND_UNITS]

    /**
     * Returns null when nothing was stored. A second call after a hit also returns null, because
     * the first call removes the entry.
     */
    fun getMyTasksAndRemove(): Response<ServerResponse>? {
        val value = responseHashMap[GET_MY_TASKS]
        responseHashMap.remove(GET_MY_TASKS)
        return value
    }

    fun getWorkOrdersAndRemove(): Response<ServerResponse>? {
        val value = responseHashMap[GET_WORK_ORDERS]
        responseHashMap.remove(GET_WORK_ORDERS)
        return value
    }

    fun getInspectionsAndRemove(): Response<ServerResponse>? {
        val value = responseHashMap[GET_INSPECTIONS]
        responseHashMap.remove(GET_INSPECTIONS)
        return value
    }

    fun removePickLists() = responseHashMap.remove(GET_FACILITY_APP_PICK_LISTS)

    fun removeResidentsAndUnits() = responseHashMap.remove(GET_PROPERTY_RESIDENTS_AND_UNITS)

    private fun add(key : String, response: Response<ServerResponse>){
        responseHashMap[key] = response
    }
}
