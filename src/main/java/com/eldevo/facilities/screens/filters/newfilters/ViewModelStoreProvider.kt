/*
 * Wraps a ComponentActivity as a no-argument function that returns the activity's ViewModelStore,
 * read at each call.
 */
package com.eldevo.facilities.screens.filters.newfilters

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(
    private val activity: ComponentActivity
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
