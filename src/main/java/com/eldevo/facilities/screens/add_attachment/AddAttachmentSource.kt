/*
 * Names the screens that can open attachment adding, each with an integer code; -1 marks an
 * unknown code.
 */
package com.eldevo.facilities.screens.add_attachment

enum class AddAttachmentSource(val value: Int) {
    WORK_ORDER_OVERVIEW(1),
    CREATE_WORK_ORDER_AND_ADD_SUB(2),
    INCOMPATIBLE(-1)
}
