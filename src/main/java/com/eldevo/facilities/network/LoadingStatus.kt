/*
 * Three load states; isAlreadyInProgress is true just for IN_PROGRESS.
 */
package com.eldevo.facilities.network

enum class LoadingStatus {
    IDLE,
    IN_PROGRESS,
    DONE;

    fun isAlreadyInProgress(): Boolean {
        return this == IN_PROGRESS
    }
}
