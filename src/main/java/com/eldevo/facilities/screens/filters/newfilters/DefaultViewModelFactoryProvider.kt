/*
 * Wraps a ComponentActivity as a no-argument function that returns the activity's default
 * ViewModel factory, read fresh at each call.
 */
package com.eldevo.facilities.screens.filters.newfilters

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactoryProvider(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
