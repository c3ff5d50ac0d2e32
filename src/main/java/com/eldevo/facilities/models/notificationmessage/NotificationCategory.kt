/*
 * Names the notification categories that mark bulk updates; they are matched by their enum names.
 */
package com.eldevo.facilities.models.notificationmessage

enum class NotificationCategory {

    BULK_UPDATED_WORK_ORDERS,
    BULK_UPDATED_INSPECTIONS
}
