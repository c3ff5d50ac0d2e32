/*
 * Gives the three notification choices the Int codes stored locally and read from radio groups.
 */
package com.eldevo.facilities.screens.notificationsetting

enum class NotificationUserSelectedOption(val value: Int) {
    OFF(0), EMERGENCY(1), ALL(2)
}
