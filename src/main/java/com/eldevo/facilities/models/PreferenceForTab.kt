/*
 * Tabs a user preference may be scoped to, stored by ordinal.
 */
package com.eldevo.facilities.models

enum class PreferenceForTab {
    MY_TASKS,WORK_ORDERS,INSPECTIONS,NONE
}
