/*
 * Holds the two counters for the logout sync screen: the total items to sync and how many have
 * finished. Both start at 0, so observers get a value on registering. The total is replaced as
 * reported, and the completed count grows one at a time.
 */
package com.eldevo.facilities.screens.before_logout

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.eldevo.facilities.screens.base.BaseViewModel

class BeforeLogoutViewModel : BaseViewModel() {
    private val _completedUnSyncItemsCount = MutableLiveData<Int>()
    private val _totalUnSyncItemsCount = MutableLiveData<Int>()
    val completedUnSyncItemsCount: LiveData<Int> get() = _completedUnSyncItemsCount
    val totalUnSyncItemsCount: LiveData<Int> get() = _totalUnSyncItemsCount

    init {
        _completedUnSyncItemsCount.value = 0
        _totalUnSyncItemsCount.value = 0
    }

    /**
     * Falls back to 0 if unset, so the first call yields 1.
     */
    fun increaseCompletedItemCountByOne() {
        val existing = _completedUnSyncItemsCount.value ?: 0
        _completedUnSyncItemsCount.value = existing + 1
    }

    /**
     * Replaces the total outright and leaves the completed count unchanged.
     */
    fun updateTotalUnSyncItemsCount(count: Int) {
        _totalUnSyncItemsCount.value = count
    }
}
