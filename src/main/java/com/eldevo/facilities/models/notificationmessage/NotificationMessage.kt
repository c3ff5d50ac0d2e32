/*
 * Decides whether a message belongs to a bulk update by comparing its category string,
 * case-sensitively, with the names of both NotificationCategory entries.
 */
package com.eldevo.facilities.models.notificationmessage

fun ModelNotificationMessage.isNotificationForBulkUpdate(): Boolean {
        return category == NotificationCategory.BULK_UPDATED_WORK_ORDERS.name ||
                category == NotificationCategory.BULK_UPDATED_INSPECTIONS.name
    }
