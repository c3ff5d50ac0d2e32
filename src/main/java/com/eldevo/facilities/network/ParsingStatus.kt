/*
 * Six states of a parsing step, from NOT_STARTED through its outcomes.
 */
package com.eldevo.facilities.network

enum class ParsingStatus {
    NOT_STARTED,
    IN_PROGRESS,
    SUCCESS,
    FAILED,
    NO_PERMISSION,
    NO_STATUS_REQUIRED
}
