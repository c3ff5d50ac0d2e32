/*
 * Lets EFTextViewChips report a removed chip and a chip list that has become empty.
 */
package com.eldevo.facilities.ui

interface PillAdapterCallBacks {
    fun onRemove(modelProperty: KeyValueModel)
    fun onUpdate()
}
