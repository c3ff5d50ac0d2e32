/*
 * Keys under which per-user, per-tab preferences are stored. Each key carries a text value, which
 * is empty for the timing, date and push keys.
 */
package com.eldevo.facilities.models

enum class UserLocalPreferenceKeys(val value: String) {
    NONE("None"),
    SORTING(value = "Sorting"),
    DATE_TYPE("Date Type"),
    TIMING(""),
    START_DATE(""),
    END_DATE(""),
    PRIORITY("Priority"),
    TYPE("Type"),
    STATUS("Status"),
    ASSIGNED_TO("Assigned To"),
    PUSH_NEW_SERVICE_REQUEST(""),
    PUSH_ASSIGNED_TO_ME(""),
    PUSH_SCHEDULED_REMINDERS(""),
    PROPERTY("Property"),
    PROPERTY_UNIT_UNIT_SPACE_ID("Unit"),
    REFERENCE_NUMBER("Reference Number"),
    TEMPLATE("Templates"),
    BUILDING("Building"),
}
