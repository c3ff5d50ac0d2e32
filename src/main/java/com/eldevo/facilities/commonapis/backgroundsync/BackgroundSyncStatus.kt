/*
 * States a background sync run can be in, shared by sync workers.
 */
package com.eldevo.facilities.commonapis.backgroundsync

enum class BackgroundSyncStatus {
    IDLE,
    RUNNING,
    COMPLETED
}
