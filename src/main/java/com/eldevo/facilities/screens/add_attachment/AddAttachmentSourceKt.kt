/*
 * Turns stored integer codes back into AddAttachmentSource values, with every unknown number
 * becoming INCOMPATIBLE, and defines the ADD_ATTACHMENT_SOURCE string constant.
 */
@file:JvmName("AddAttachmentSourceKt")

package com.eldevo.facilities.screens.add_attachment

/**
 * Example: 1 maps to WORK_ORDER_OVERVIEW and 2 to CREATE_WORK_ORDER_AND_ADD_SUB; 0, 3 or -1 map to
 * INCOMPATIBLE.
 */
fun Int.toAddAttachmentSource(): AddAttachmentSource {
    return when (this) {
        AddAttachmentSource.WORK_ORDER_OVERVIEW.value -> AddAttachmentSource.WORK_ORDER_OVERVIEW
        AddAttachmentSource.CREATE_WORK_ORDER_AND_ADD_SUB.value -> AddAttachmentSource.CREATE_WORK_ORDER_AND_ADD_SUB
        else -> AddAttachmentSource.INCOMPATIBLE
    }
}

const val ADD_ATTACHMENT_SOURCE = "add_attachment_source"
