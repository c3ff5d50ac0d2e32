package com.eldevo.facilities.screens.createworkorder.createworkorderproblem

/**
 * Changing this string breaks reading any value already stored under the old key.
 */
const val IS_WORK_ORDER_HAS_RESIDENT = "isWorkOrderHasResident"
