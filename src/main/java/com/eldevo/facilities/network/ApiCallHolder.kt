/*
 * Keeps Retrofit calls in one set so they can be cancelled together. clearApiCalls drops them
 * without cancelling; disposeAndClearApiCalls cancels them, then drops them.
 */
package com.eldevo.facilities.network

import com.eldevo.facilities.network.response.ServerResponse
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.ConcurrentModificationException
import retrofit2.Call

object ApiCallHolder {

    private val allApiCalls = mutableSetOf<Call<ServerResponse>>()

    fun addToApiCall(apiCall : Call<ServerResponse>){
        allApiCalls.add(apiCall)
    }

    fun clearApiCalls(){
        allApiCalls.clear()
    }

    fun disposeAndClearApiCalls() {
        // The set is cleared only after every call is cancelled. If the set changes during the
        // loop, the exception is recorded as a Crashlytics custom key and the set keeps its calls.
        try {
            for (call in allApiCalls) {
                call.cancel()
            }
            allApiCalls.clear()
        }catch(e: ConcurrentModificationException){
            FirebaseCrashlytics.getInstance().setCustomKey(
                "Exception- ApiCallHolder", e.stackTrace.toString()
            )
        }
    }
}
