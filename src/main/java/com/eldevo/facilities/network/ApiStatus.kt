/*
 * Possible states of an API call, including outcomes for missing permission or no status being
 * required.
 */
package com.eldevo.facilities.network

enum class ApiStatus {
    NOT_STARTED,
    IN_PROGRESS,
    SUCCESS,
    FAILED,
    NO_PERMISSION,
    NO_STATUS_REQUIRED
}
