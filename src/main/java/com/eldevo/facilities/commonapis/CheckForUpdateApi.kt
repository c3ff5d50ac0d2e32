/*
 * Asks the server for app details and, based on the returned update type, shows an update dialog,
 * lets the caller continue, or does both; it may also start an offline-data sync. The caller
 * states whether it is the login screen or another screen. Login callers never trigger the sync
 * from the success path, and on a routine update they continue only through the dialog's callback.
 * The last routine version shown is kept in preferences, so each newer version prompts only once.
 */
package com.eldevo.facilities.commonapis

import android.content.Context
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.dialogs.AppUpdateDialog
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.network.RequestProvider
import com.eldevo.facilities.network.response.ServerResponse
import com.eldevo.facilities.utils.UpdateType
import com.pixplicity.easyprefs.library.Prefs
import retrofit2.Response

object CheckForUpdateApi {
    fun callApi(
        checkForUpdateFrom: CheckForUpdateFrom,
        onCheckForUpdateSuccess: OnCheckForUpdateSuccess? = null
    ) {
        RequestProvider.getAppDetailsCall().enqueue(
            CallBackResponse(
                object : CallBackResponse.CallBack {
                    override fun onSuccess(response: Response<ServerResponse>) {
                        // Stays null in branches that show no dialog, so the show call at the end
                        // is skipped there.
                        var appUpdateDialog: AppUpdateDialog? = null
                        val result = response.body()?.response?.result
                        // A missing body or result is treated as no update: the caller proceeds,
                        // and screens other than login start the sync.
                        if (result == null) {
                            onCheckForUpdateSuccess?.shouldGoAhead()
                            if (checkForUpdateFrom != CheckForUpdateFrom.LOGIN) {
                                sendAllNativelyUpdatedDataIfAvailable(checkForUpdateFrom)
                            }
                        } else {
                            // Read when the response arrives, so the dialog attaches to whichever
                            // activity is current at that moment, not necessarily the one that
                            // started the check.
                            val currentActivityContext: Context =
                                EFApplication.currentActivityContext
                            // Update types are compared by enum ordinal, so the server's integer
                            // must match the declaration order of UpdateType. Reordering its
                            // constants changes which branch runs.
                            if (result.updateType == UpdateType.FORCE_UPDATE.ordinal) {
                                // A forced update neither calls shouldGoAhead nor starts a sync.
                                // It only records the flag and the version, then shows the dialog.
                                Prefs.putBoolean(
                                    "SettingScreenClosed",
                                    true
                                )
                                Prefs.putInt("oldVersionWhenUpdateDialogIsShown", result.latestVersion)
                                appUpdateDialog = AppUpdateDialog(currentActivityContext, true)
                            } else if (result.updateType == UpdateType.ROUTINE_UPDATE.ordinal) {
                                if (checkForUpdateFrom != CheckForUpdateFrom.LOGIN) {
                                    sendAllNativelyUpdatedDataIfAvailable(checkForUpdateFrom)
                                }
                                // The stored version defaults to 53 when it has never been
                                // written. For example, stored 53 and latest 54 shows the dialog
                                // and stores 54; the next check with latest 54 finds 54 < 54 false
                                // and proceeds without a dialog.
                                if (Prefs.getInt(
                                        "oldVersionWhenUpdateDialogIsShown",
                                        53
                                    ) < result.latestVersion
                                ) {
                                    Prefs.putInt("oldVersionWhenUpdateDialogIsShown", result.latestVersion)
                                    // From login, the caller continues only through the dialog's
                                    // listener. From other screens the dialog gets no listener,
                                    // and this code does not call shouldGoAhead on that path.
                                    if (checkForUpdateFrom == CheckForUpdateFrom.LOGIN) {
                                        appUpdateDialog = AppUpdateDialog(currentActivityContext, false,
                                            object :
                                                AppUpdateDialog.AppUpdateDialogClickListener {
                                                override fun shouldGoAhead() {
                                                    onCheckForUpdateSuccess?.shouldGoAhead()
                                                }
                                            })
                                    } else {
                                        appUpdateDialog = AppUpdateDialog(currentActivityContext, false)
                                    }
                                } else {
                                    onCheckForUpdateSuccess?.shouldGoAhead()
                                }
                            } else {
                                // Any other update type lets the caller continue immediately and
                                // starts the sync for screens other than login.
                                onCheckForUpdateSuccess?.shouldGoAhead()
                                if (checkForUpdateFrom != CheckForUpdateFrom.LOGIN) {
                                    sendAllNativelyUpdatedDataIfAvailable(checkForUpdateFrom)
                                }
                            }
                            appUpdateDialog?.show()
                        }
                    }

                    // On failure the caller always proceeds. The sync call is made for every
                    // origin, but for LOGIN it does nothing.
                    override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                        onCheckForUpdateSuccess?.shouldGoAhead()
                        sendAllNativelyUpdatedDataIfAvailable(checkForUpdateFrom)
                    }
                })
        )
    }

    fun sendAllNativelyUpdatedDataIfAvailable(checkForUpdateFrom: CheckForUpdateFrom) {
        // Only ANY_OTHER_SCREEN starts the offline-data check followed by an initial or
        // differential sync; the LOGIN branch is deliberately empty.
        when (checkForUpdateFrom) {
            CheckForUpdateFrom.ANY_OTHER_SCREEN -> SinglePropertyLoadApi.checkOfflineDataThenInitialSyncOrDifferentialSync()
            CheckForUpdateFrom.LOGIN -> {
            }
        }
    }

    enum class CheckForUpdateFrom {
        LOGIN, ANY_OTHER_SCREEN
    }

    /**
     * Not invoked on a forced update, nor on a routine update from a screen other than login when
     * the dialog is shown.
     */
    interface OnCheckForUpdateSuccess {
        fun shouldGoAhead()
    }
}
