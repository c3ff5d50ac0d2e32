/*
 * Reports the state of a material submission. Success carries a message and a material id, and
 * Failed carries a message.
 */
package com.eldevo.facilities.screens.material.addeditmaterial

sealed class SendMaterialApiStatus {
    object InProgress : SendMaterialApiStatus()
    class Success(val message: String = "", val materialId: Int) : SendMaterialApiStatus()
    class Failed(val message: String = "") : SendMaterialApiStatus()
}
