/*
 * Maps app areas, such as the dashboard, the tabs, settings, login, tutorial and offline, to
 * category labels.
 */
package com.eldevo.facilities.utils

enum class EFEventCategories(val category: String) {
    DASHBOARD("Dashboard"),
    MY_TASK_TAB("MyTask"),
    WORK_ORDER_TAB("WorkOrder"),
    INSPECTION_TAB("Inspection"),
    MORE_TAB("More"),
    SETTINGS("Settings"),
    LOGIN("Login"),
    TUTORIAL("Tutorial"),
    OFFLINE("Offline")
}
