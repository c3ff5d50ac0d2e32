/*
 * Listener for property sync progress; each hook defaults to empty, so implementers override just
 * the hooks they need.
 */
package com.eldevo.facilities.network

import com.eldevo.facilities.models.ModelProperty

interface PropertySyncObserver {
    fun onPropertySyncStarted(property: ModelProperty) {}
    fun afterEveryPropertyCompleted(propertyId: Int) {}
    fun onOnePropertyCompleted() {}
    fun allPropertySyncIsCompleted() {}
    fun onEachApiParsingCompleted() {}
}
