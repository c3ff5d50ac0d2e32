package com.eldevo.facilities.network

import android.net.ConnectivityManager
import android.net.Network
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.commonapis.CheckForUpdateApi
import com.pixplicity.easyprefs.library.Prefs
import javax.inject.Inject
import javax.inject.Singleton
import org.greenrobot.eventbus.EventBus

@Singleton
class AppNetworkCallBack @Inject constructor() : ConnectivityManager.NetworkCallback() {

    override fun onLost(network: Network) {
        super.onLost(network)
        // Subscribers receive a plain String, so these exact texts are what tell a disconnect from
        // a connect.
        EventBus.getDefault().post("Internet Disconnected")
    }

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        EventBus.getDefault().post("Internet Connected")

        //Call the app update check only if user is logged in, the app was not just launched and the settings screen was not closed
        if(Prefs.getBoolean("KEY_IS_USER_LOGGED_IN", false) && !EFApplication.isAppJustLaunched && !Prefs.getBoolean("SettingScreenClosed",false)){
            CheckForUpdateApi.callApi(CheckForUpdateApi.CheckForUpdateFrom.ANY_OTHER_SCREEN)
        }
    }
}
