/*
 * Gives injected callers a connectivity check through the application context, shared as one
 * instance.
 */
package com.eldevo.facilities.utils

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Tells repositories whether the device is online.
 */
@Singleton
class NetworkHelper @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * Nothing is stored here; each call runs the check again.
     */
    fun isNetworkConnected(): Boolean = context.checkInternetConnection()
}
