package com.eldevo.facilities.network

/**
 * Sync type of a server request.
 * 1. Differential Sync
 * 2. Initial sync
 */
enum class SyncType {
    INITIAL,
    /**
     * Only DIFFERENTIAL requests may carry a stored lastSyncOn.
     */
    DIFFERENTIAL;

    fun isInitialSync() = this == INITIAL
    fun isDifferentialSync() = this == DIFFERENTIAL
}
