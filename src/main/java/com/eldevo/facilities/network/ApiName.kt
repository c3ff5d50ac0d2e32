/*
 * Lists API identifiers; the companion holds API_COUNT as a compile-time constant.
 */
package com.eldevo.facilities.network

enum class ApiName {
    PICK_LIST,
    RESIDENTS_AND_UNITS,
    GET_MY_TASKS,
    WORK_ORDERS,
    INSPECTIONS,
    MATERIAL_PICK_LIST;

    companion object{
        const val API_COUNT = 5
    }
}
