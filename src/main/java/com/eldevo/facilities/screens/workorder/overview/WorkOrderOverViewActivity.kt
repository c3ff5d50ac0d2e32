package com.eldevo.facilities.screens.workorder.overview

/**
 * Argument keys for the status bottom sheet; sender and reader must match.
 */
const val STATUS_BOTTOM_SHEET_PROPERTY_ID = "PropertyId"
const val STATUS_BOTTOM_SHEET_DEFAULT_SELECTED_STATUS = "defaultSelectedStatus"
const val STATUS_BOTTOM_SHEET_IS_MAKE_READY_PARENT_WORK_ORDER = "isMakeReadyParentWorkOrder"
const val STATUS_BOTTOM_SHEET_STATUS_SHOW_TYPE = "statusShowType"
