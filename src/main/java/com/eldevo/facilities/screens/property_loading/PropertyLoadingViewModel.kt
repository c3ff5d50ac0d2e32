/*
 * Holds the loading screen's state as LiveData: a counter of properties syncing and the property
 * now loading. The activity either sets the counter outright or raises it by one together with the
 * current property.
 */
package com.eldevo.facilities.screens.property_loading

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.screens.base.BaseViewModel

class PropertyLoadingViewModel : BaseViewModel() {

    /**
     * The activity sets this once from the intent list size, and the syncing text uses it as the
     * total.
     */
    var totalProperties = 0

    private val _numberOfPropertiesSyncing = MutableLiveData<Int>()
    private val _currentProperty = MutableLiveData<ModelProperty>()
    private val _progress = MutableLiveData<Int>()

    init {
        _numberOfPropertiesSyncing.value = 0
        _progress.value = 0
    }

    val numberOfPropertiesSyncing : LiveData<Int>
        get() = _numberOfPropertiesSyncing

    val currentProperty : LiveData<ModelProperty>
        get() = _currentProperty

    val progress : LiveData<Int>
        get() = _progress

    fun incrementSyncingPropertiesCount(property: ModelProperty) {
        // init seeds the value with 0, so plus(1) does not see null; setValue requires the main
        // thread.
        _numberOfPropertiesSyncing.value = _numberOfPropertiesSyncing.value?.plus(1)
        _currentProperty.value = property
    }

    fun setNumberOfPropertiesSyncing(numberOfPropertiesSyncing : Int)
    {
        _numberOfPropertiesSyncing.value = numberOfPropertiesSyncing
    }
}
