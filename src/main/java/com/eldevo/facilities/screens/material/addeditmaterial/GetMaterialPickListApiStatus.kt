/*
 * Tracks a material pick-list request: InProgress while it runs, then Success or Failed, with no
 * payload.
 */
package com.eldevo.facilities.screens.material.addeditmaterial

sealed class GetMaterialPickListApiStatus {
    object InProgress : GetMaterialPickListApiStatus()
    object Success : GetMaterialPickListApiStatus()
    object Failed : GetMaterialPickListApiStatus()
}
