/*
 * Two modification kinds, each with a readable label in sectionType.
 */
package com.eldevo.facilities.utils

enum class EFModificationType(val sectionType: String) {
    ADD_NOTE("Add Note"),
    STATUS_UPDATE("Status Update")
}
