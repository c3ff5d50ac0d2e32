/*
 * Handles the login screen's data access in one injectable class. It reads and writes login values
 * in Prefs, builds one-off Retrofit clients for the token and SAML SSO requests, and hands other
 * work to the DAOs and shared API objects. Network results are not read here: each request passes
 * its success or failure unchanged to the LoginViewModel listener it was given. After login, the
 * seeding methods add per-user sorting and push notification values only where none are stored,
 * and callPushNotificationApi turns those stored values into the flags sent to
 * PushNotificationSettingsAPI.
 */
package com.eldevo.facilities.screens.login

import com.eldevo.facilities.commonapis.CheckForUpdateApi
import com.eldevo.facilities.commonapis.PushNotificationSettingsAPI
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.database.UserRepository
import com.eldevo.facilities.models.CompanyLocaleDao
import com.eldevo.facilities.models.CompanyPreferencesDao
import com.eldevo.facilities.models.Domain
import com.eldevo.facilities.models.DomainsDao
import com.eldevo.facilities.models.ModelCompanyLocale
import com.eldevo.facilities.models.ModelCompanyPreferences
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.ModelUserLocalPreferences
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.PropertySyncDao
import com.eldevo.facilities.models.UserDao
import com.eldevo.facilities.models.UserLocalPreferenceKeys
import com.eldevo.facilities.models.UserLocalPreferencesDao
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.network.ApiRequests
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.network.RequestProvider
import com.eldevo.facilities.network.SyncType
import com.eldevo.facilities.network.UserAgentInterceptor
import com.eldevo.facilities.network.request.ApiMethod
import com.eldevo.facilities.network.request.Authentication
import com.eldevo.facilities.network.request.Params
import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.network.response.Result
import com.eldevo.facilities.network.response.ServerResponse
import com.eldevo.facilities.screens.notificationsetting.NotificationUserSelectedOption
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet
import com.eldevo.facilities.utils.getLoggedInUserId
import com.eldevo.facilities.utils.setCurrentPropertiesInPrefs
import com.pixplicity.easyprefs.library.Prefs
import javax.inject.Inject
import retrofit2.Response
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Holds no fields of its own. Each method works through Prefs, a DAO or another shared object, so
 * separate instances read and write the same data.
 */
class LoginRepository @Inject constructor() {

    /**
     * Returns an empty string when no username has been saved. updateUsernameInPreferences writes
     * this same key.
     */
    fun getRecentlyEnteredUsername(): String = Prefs.getString("KEY_USER_NAME", "")

    /**
     * Reads the key written by updateSubDomainInPreferences. Both URL builders below fall back to
     * it when they are given an empty sub domain.
     */
    fun getRecentlyEnteredSubDomain(): String = Prefs.getString("KEY_SUB_DO_MAIN", "")

    /*calls the get access token api for the user*/
    fun callGetAccessTokenApi(username: String, subDomain:String, password: String,
                              userToken: String?, loginApiResponse: LoginViewModel.LoginApiResponse) {
        // A new builder is made on every call so that the base URL can follow the sub domain
        // passed in for this attempt.
        val apiBuilder = ApiBuilder()
        apiBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())

        var build = ""

        if(subDomain.isEmpty()) {
            build = "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") + "." + Prefs.getString(
                    "KEY_CLOUD_DOMAIN",
                    "eldevo.com"
            ) + "/api/em/"
        } else {
            build = "https://" + subDomain + "." + Prefs.getString(
                    "KEY_CLOUD_DOMAIN",
                    "eldevo.com"
            ) + "/api/em/"
        }
        apiBuilder.retrofitBuilder.baseUrl(build)
        apiBuilder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        // A stored cloud domain whose host ends in .lcl selects the builder's unsafeOkHttpClient.
        // Any other domain builds the client from httpClientBuilder, which carries the
        // UserAgentInterceptor added above.
        if (isLocalCloudDomain()) {
            apiBuilder.retrofitBuilder.client(apiBuilder.unsafeOkHttpClient)
        } else {
            apiBuilder.retrofitBuilder.client(apiBuilder.httpClientBuilder.build())
        }

        val apiRequest: ApiRequests = apiBuilder.retrofitBuilder.build().create(ApiRequests::class.java)

        // A null userToken sends only the username and password. A non-null one is also sent as
        // otpcode in the method params, and GET_ACCESS_TOKEN is the method either way.
        val call = apiRequest.authenticateUser(
                if (userToken == null) {
                    Request(
                            auth = Authentication(
                                    password = password,
                                    username = username
                            ),
                            method = ApiMethod(
                                    method = ApiMethod.Method.GET_ACCESS_TOKEN
                            )
                    )
                } else {
                    Request(
                            auth = Authentication(
                                    password = password,
                                    username = username
                            ),
                            method = ApiMethod(
                                    method = ApiMethod.Method.GET_ACCESS_TOKEN,
                                    params = Params(
                                            otpcode = userToken
                                    )
                            )
                    )
                }
        )
        // Nothing is decided here: success and failure go unchanged to the caller's
        // LoginApiResponse, so the view model interprets the server response.
        call.enqueue(CallBackResponse(object : CallBackResponse.CallBack {
            override fun onSuccess(response: Response<ServerResponse>) {
                loginApiResponse.onSuccess(response)
            }

            override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                loginApiResponse.onFail(errorCodes, message)
            }
        }))
    }

    /**
     * Unlike the token request, this builds no client here. The call comes ready-made from
     * RequestProvider.getAppPreferenceCall, and its outcome is passed straight through.
     */
    fun callGetFacilitiesAppPreferencesApi(loginApiResponse: LoginViewModel.LoginApiResponse) {
        val call = RequestProvider.getAppPreferenceCall()
        call.enqueue(CallBackResponse(object : CallBackResponse.CallBack {
            override fun onSuccess(response: Response<ServerResponse>) {
                loginApiResponse.onSuccess(response)
            }

            override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                loginApiResponse.onFail(errorCodes, message)
            }
        }))
    }

    /**
     * Only CheckForUpdateApi's shouldGoAhead signal is forwarded, so the view model's onResponse
     * runs only when the update check lets login continue.
     */
    fun callCheckForUpdateApi(checkForUpdateApiResponse: LoginViewModel.CheckForUpdateApiResponse) {
        CheckForUpdateApi.callApi(CheckForUpdateApi.CheckForUpdateFrom.LOGIN,
                object : CheckForUpdateApi.OnCheckForUpdateSuccess {
                    override fun shouldGoAhead() {
                        checkForUpdateApiResponse.onResponse()
                    }
                })
    }

    /**
     * Builds its client the same way as callGetAccessTokenApi. It then sends a default
     * Authentication() with the GET_CLIENT_SAML_SSO_DETAILS method through the same
     * authenticateUser endpoint.
     */
    fun callGetClientSamlSsoDetails(subDomain:String, cloudDomain: String, loginApiResponse: LoginViewModel.LoginApiResponse) {
        val apiBuilder = ApiBuilder()
        apiBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())

        var build = ""

        // Same sub domain rule as the token request: an empty value falls back to the sub domain
        // stored in Prefs.
        if(subDomain.isEmpty()) {
            build = "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") + "." + Prefs.getString(
                    "KEY_CLOUD_DOMAIN",
                    "eldevo.com"
            ) + "/api/em/"
        } else {
            build = "https://" + subDomain + "." + Prefs.getString(
                    "KEY_CLOUD_DOMAIN",
                    "eldevo.com"
            ) + "/api/em/"
        }

        apiBuilder.retrofitBuilder.baseUrl(build)
        apiBuilder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        if (isLocalCloudDomain()) {
            apiBuilder.retrofitBuilder.client(apiBuilder.unsafeOkHttpClient)
        } else {
            apiBuilder.retrofitBuilder.client(apiBuilder.httpClientBuilder.build())
        }

        val apiRequest: ApiRequests = apiBuilder.retrofitBuilder.build().create(ApiRequests::class.java)
        val apiRequestModel = Request(
                auth = Authentication(), method = ApiMethod(
                method = ApiMethod.Method.GET_CLIENT_SAML_SSO_DETAILS
        )
        )
        val call = apiRequest.authenticateUser(apiRequestModel)
        call.enqueue(CallBackResponse(object : CallBackResponse.CallBack {
            override fun onSuccess(response: Response<ServerResponse>) {
                loginApiResponse.onSuccess(response)
            }

            override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                loginApiResponse.onFail(errorCodes, message)
            }
        }))
    }

    /**
     * Drops any port before testing the suffix. "server.lcl:8443" becomes "server.lcl" and gives
     * true, while the default "eldevo.com" gives false.
     */
    private fun isLocalCloudDomain(): Boolean =
            Prefs.getString("KEY_CLOUD_DOMAIN", "eldevo.com").substringBefore(":").endsWith(".lcl")

    fun hasViewedTutorialScreens() = UserRepository.hasViewedTutorialScreens()

    /**
     * Loads with SyncType.INITIAL, the same sync type that insertAllPropertiesAndPreferencesIfAny
     * uses when storing these properties.
     */
    fun startLoadingSinglePropertyData(userAssignedProperties: List<ModelProperty>) {
        SinglePropertyLoadApi.loadProperties(userAssignedProperties, SyncType.INITIAL)
    }

    fun setCrashlyticsInformation() {
        UserRepository.setDefaultCrashlyticsKeysIfAvailable()
    }

    /**
     * Adds a sort option for each of the three tabs only when the logged-in user has no SORTING
     * value for that tab. Saved choices are never overwritten, and repeat calls add nothing.
     */
    fun addDefaultTabSortingForUserIfNotAvailable() {
        //add sorting for tab -> my task
        if (fetchUserLocalPreferenceFor(UserLocalPreferenceKeys.SORTING, PreferenceForTab.MY_TASKS).isEmpty()) {
            // The option is stored as its value converted to text and tied to the id returned by
            // getLoggedInUserId.
            insertUserPreference(ModelUserLocalPreferences().apply {
                preferenceForTab = PreferenceForTab.MY_TASKS
                preferencesKey = UserLocalPreferenceKeys.SORTING
                this.preferencesValue = EFSortBottomSheet.SortOptions.DATE_CREATED_NEW_TO_OLD.value.toString()
                this.userId = getLoggedInUserId()
            })
        }

        //add sorting for tab -> work orders
        if (fetchUserLocalPreferenceFor(UserLocalPreferenceKeys.SORTING, PreferenceForTab.WORK_ORDERS).isEmpty()) {
            // Work orders follow the company preference: newest created first when
            // CompanyPreferencesDao says so, otherwise PRIORITY. My tasks and inspections always
            // default to DATE_CREATED_NEW_TO_OLD.
            val workOrderSortingOption =
                    if (isDefaultWorkOrderSortingIsDateCreatedNewToOld()) {
                        EFSortBottomSheet.SortOptions.DATE_CREATED_NEW_TO_OLD
                    } else {
                        EFSortBottomSheet.SortOptions.PRIORITY
                    }

            insertUserPreference(ModelUserLocalPreferences().apply {
                preferenceForTab = PreferenceForTab.WORK_ORDERS
                preferencesKey = UserLocalPreferenceKeys.SORTING
                this.preferencesValue = workOrderSortingOption.value.toString()
                this.userId = getLoggedInUserId()
            })
        }

        //add sorting for tab -> inspections
        if (fetchUserLocalPreferenceFor(UserLocalPreferenceKeys.SORTING, PreferenceForTab.INSPECTIONS).isEmpty()) {
            insertUserPreference(ModelUserLocalPreferences().apply {
                preferenceForTab = PreferenceForTab.INSPECTIONS
                preferencesKey = UserLocalPreferenceKeys.SORTING
                this.preferencesValue = EFSortBottomSheet.SortOptions.DATE_CREATED_NEW_TO_OLD.value.toString()
                this.userId = getLoggedInUserId()
            })
        }
    }

    /**
     * Sends the three stored push settings to the server with the enabled flag true. When all
     * three are off, it sends nulls with the enabled flag false.
     */
    fun callPushNotificationApi() {
        if (isPushNotificationEnabled()) {
            val scheduledReminderValue = getScheduledReminderValue()
            // The reminder interval is sent only when reminders are active. A stored "7" gives
            // (true, 7) and sends 7, while "0" gives (false, 0) and sends null.
            val scheduledReminderIntervalInDays = if (scheduledReminderValue.first) scheduledReminderValue.second else null
            // Each stored Int option becomes two nullable flags via getSelectedOptionValue. The
            // new-request pair and the assigned-to-me pair fill the first four arguments in that
            // order.
            val newSRNotification = getSelectedOptionValue(getNewServiceRequestSelectedValue())
            val myTaskNotification = getSelectedOptionValue(getAssignedToMeSelectedValue())
            PushNotificationSettingsAPI.sendPushNotificationAPI(newSRNotification.first, newSRNotification.second, myTaskNotification.first, myTaskNotification.second, scheduledReminderValue.first, true, scheduledReminderIntervalInDays)
        } else {
            PushNotificationSettingsAPI.sendPushNotificationAPI(null, null, null, null, null, false, null)
        }

        // The handler is set on PushNotificationSettingsAPI's shared apiResponse property. Success
        // does nothing, and only failure touches local data.
        PushNotificationSettingsAPI.apiResponse = object : PushNotificationSettingsAPI.SendNotificationSettingResponse {
            override fun onSuccess() {
                //do nothing
            }

            override fun onFail(errorMessage: String?) {
                resetNotificationSettingsInDatabase()    //in case of fail reset notification settings in database
            }
        }
    }

    /**
     * Only keys that already hold a value are changed, each to "0". Keys with no stored row are
     * left without one.
     */
    private fun resetNotificationSettingsInDatabase() {
        //new sr
        val newSRNotification = fetchUserLocalPreferenceFor(UserLocalPreferenceKeys.PUSH_NEW_SERVICE_REQUEST, PreferenceForTab.NONE)
        if (newSRNotification.isNotEmpty()) {
            UserLocalPreferencesDao.updatePreferenceValueFor(getLoggedInUserId(), UserLocalPreferenceKeys.PUSH_NEW_SERVICE_REQUEST, PreferenceForTab.NONE, "0")
        }

        //assigned tome
        val assignedToMeNotification = fetchUserLocalPreferenceFor(UserLocalPreferenceKeys.PUSH_ASSIGNED_TO_ME, PreferenceForTab.NONE)
        if (assignedToMeNotification.isNotEmpty()) {
            UserLocalPreferencesDao.updatePreferenceValueFor(getLoggedInUserId(), UserLocalPreferenceKeys.PUSH_ASSIGNED_TO_ME, PreferenceForTab.NONE, "0")
        }

        //scheduled reminder
        val scheduledReminderNotification = fetchUserLocalPreferenceFor(UserLocalPreferenceKeys.PUSH_SCHEDULED_REMINDERS, PreferenceForTab.NONE)
        if (scheduledReminderNotification.isNotEmpty()) {
            UserLocalPreferencesDao.updatePreferenceValueFor(getLoggedInUserId(), UserLocalPreferenceKeys.PUSH_SCHEDULED_REMINDERS, PreferenceForTab.NONE, "0")
        }
    }

    /**
     * A missing value falls back to OFF's value. A stored value that is not a number makes toInt
     * throw NumberFormatException.
     */
    private fun getNewServiceRequestSelectedValue(): Int {
        val newServiceRequestNotification = fetchUserLocalPreferenceFor(UserLocalPreferenceKeys.PUSH_NEW_SERVICE_REQUEST, PreferenceForTab.NONE)
        return if (newServiceRequestNotification.isNotEmpty()) {
            newServiceRequestNotification.toInt()
        } else {
            NotificationUserSelectedOption.OFF.value
        }
    }

    /**
     * Follows the same rule as getNewServiceRequestSelectedValue, but for the assigned-to-me key.
     */
    private fun getAssignedToMeSelectedValue(): Int {
        val assignedToMeNotification = fetchUserLocalPreferenceFor(UserLocalPreferenceKeys.PUSH_ASSIGNED_TO_ME, PreferenceForTab.NONE)
        return if (assignedToMeNotification.isNotEmpty()) {
            assignedToMeNotification.toInt()
        } else {
            NotificationUserSelectedOption.OFF.value
        }
    }

    /**
     * first is true only for a stored value that is neither empty nor "0". second is the stored
     * number, or 0 when nothing is stored.
     */
    private fun getScheduledReminderValue(): Pair<Boolean, Int> {
        val scheduledReminderNotification = fetchUserLocalPreferenceFor(UserLocalPreferenceKeys.PUSH_SCHEDULED_REMINDERS, PreferenceForTab.NONE)
        return Pair(scheduledReminderNotification.isNotEmpty() && scheduledReminderNotification != "0", if (scheduledReminderNotification.isNotEmpty()) scheduledReminderNotification.toInt() else "0".toInt())
    }

    /**
     * Push counts as enabled when any one of the three settings is on. OFF, OFF and a reminder
     * value of "0" give false, while EMERGENCY for new requests alone gives true.
     */
    private fun isPushNotificationEnabled(): Boolean {
        return !(getNewServiceRequestSelectedValue() == NotificationUserSelectedOption.OFF.value
                && getAssignedToMeSelectedValue() == NotificationUserSelectedOption.OFF.value
                && !getScheduledReminderValue().first)
    }

    /**
     * Maps an option to a (first, second) pair of flags, where null means the flag is not sent.
     * OFF gives (false, null), ALL gives (true, null), EMERGENCY gives (null, true), and any other
     * number gives (null, null).
     */
    private fun getSelectedOptionValue(value: Int): Pair<Boolean?, Boolean?> {
        return when (value) {
            NotificationUserSelectedOption.OFF.value -> {
                Pair(false, null)
            }
            NotificationUserSelectedOption.EMERGENCY.value -> {
                Pair(null, true)
            }
            NotificationUserSelectedOption.ALL.value -> {
                Pair(true, null)
            }
            else -> {
                Pair(null, null)
            }
        }
    }

    fun getCurrentSelectedDomainFromDatabase() = DomainsDao.fetchCurrentSelectedDomain()

    fun getAllAvailableDomains() = DomainsDao.fetchAllDomains()

    /**
     * Writes the key read by isLocalCloudDomain, getSelectedCloudDomainFromPreferences and both
     * URL builders.
     */
    fun updateSelectedCloudDomainInPreferences(cloudDomain: String) {
        Prefs.putString("KEY_CLOUD_DOMAIN", cloudDomain)
    }

    /**
     * Falls back to "eldevo.com" when nothing is stored, the same default the URL builders use.
     */
    fun getSelectedCloudDomainFromPreferences(): String {
        return Prefs.getString("KEY_CLOUD_DOMAIN", "eldevo.com")
    }

    /**
     * Passes a whole Domain to the DAO, while the method below passes only a domain name.
     */
    fun updateSelectedCloudDomainInDatabase(domain: Domain) {
        DomainsDao.updateDomain(domain)
    }

    fun updateSelectedCloudDomainInDatabaseAsSelected(domainName: String) {
        DomainsDao.updateDomain(domainName)
    }

    fun updateAccessTokenInPreferences(accessToken: String) {
        Prefs.putString("KEY_ACCESS_TOKEN", accessToken)
    }

    fun updateRefreshTokenInPreferences(refreshToken: String) {
        Prefs.putString("refreshToken", refreshToken)
    }

    fun updateUsernameInPreferences(username: String) {
        Prefs.putString("KEY_USER_NAME", username)
    }

    fun updateSubDomainInPreferences(subDomain: String) {
        Prefs.putString("KEY_SUB_DO_MAIN", subDomain)
    }

    fun clearLocalDatabase() {
        EFDatabaseHelper.clearAllTableData(true)
    }

    fun insertOrUpdateLoggedInUser(apiPreference: Result) {
        UserDao.insertOrUpdateUser(apiPreference)
    }

    fun updateLoggedInUserIdsInSharedPreferences(userId : Int, companyEmployeeId : Int) {
        Prefs.putInt("loggedInUserUserId", userId)
        Prefs.putInt("loggedInUserCompanyEmployeeId", companyEmployeeId)
    }

    fun insertAllCompanyLocales(companyLocales: List<ModelCompanyLocale>) {
        CompanyLocaleDao.insertAllCompanyLocale(companyLocales)
    }

    /**
     * Stores the properties with SyncType.INITIAL, matching startLoadingSinglePropertyData.
     */
    fun insertAllPropertiesAndPreferencesIfAny(userAssignedProperties: List<ModelProperty>) {
        PropertyDao.insertAllPropertiesAndPreferencesIfAny(userAssignedProperties, SyncType.INITIAL)
    }

    fun insertOrUpdateAllCompanyPreferences(companyPreferences: List<ModelCompanyPreferences>) {
        CompanyPreferencesDao.insertOrUpdateAllCompanyPreferences(companyPreferences)
    }

    private fun insertUserPreference(modelUserLocalePreferences: ModelUserLocalPreferences) {
        UserLocalPreferencesDao.insert(modelUserLocalePreferences)
    }

    /**
     * Every read is scoped to the id from getLoggedInUserId, so the seeding and notification
     * helpers see only the current user's rows. An empty result means no value is stored.
     */
    private fun fetchUserLocalPreferenceFor(preferenceKey: UserLocalPreferenceKeys, forTab: PreferenceForTab) =

            UserLocalPreferencesDao.fetchUserLocalPreferenceFor(getLoggedInUserId(), preferenceKey, forTab)

    /**
     * A true result makes addDefaultTabSortingForUserIfNotAvailable choose DATE_CREATED_NEW_TO_OLD
     * for work orders instead of PRIORITY.
     */
    private fun isDefaultWorkOrderSortingIsDateCreatedNewToOld() =
            CompanyPreferencesDao.sortWorkOrderByCreatedDateForUser(getLoggedInUserId())

    fun updateSinglePropertyAssignedInPreferences(isSinglePropertyAssigned: Boolean) {
        Prefs.putBoolean("isSinglePropertyAssigned", isSinglePropertyAssigned)
    }

    fun updateParsingCompletedAsTrueInPreferences() {
        Prefs.putBoolean("ALL_APP_PARSING_IS_COMPLETED_PROPERLY", true)
    }

    fun updateSinglePropertyAsSelectedInDatabaseAndPreferences(
            propertyId: Int,
            userAssignedProperties: List<ModelProperty>
    ) {
        // Wraps the one id in an array for the DAO and the prefs helper, marks it current in the
        // database and mirrors it into Prefs. It then creates sync rows for every assigned
        // property, not just the selected one.
        val propertyIds = intArrayOf(propertyId)
        PropertyDao.updateCurrentPropertyInDatabase(propertyIds, true)
        propertyIds.setCurrentPropertiesInPrefs()
        PropertySyncDao.createPropertySyncRowsInDatabase(userAssignedProperties)
    }

    fun updateUserLoggedInSharedPreferences() {
        Prefs.putBoolean("KEY_IS_USER_LOGGED_IN", true)
    }

    /**
     * Adds missing push settings as off: OFF's value for the two option keys and "0" for
     * reminders. isPushNotificationEnabled reads that combination as disabled. Existing values are
     * kept, and new ones are written through updatePreferenceValueFor rather than insert.
     */
    fun addDefaultNotificationSettingsForUserIfNotAvailable() {
        //newServiceRequest
        if (fetchUserLocalPreferenceFor(UserLocalPreferenceKeys.PUSH_NEW_SERVICE_REQUEST, PreferenceForTab.NONE).isEmpty()) {
            UserLocalPreferencesDao.updatePreferenceValueFor(
                getLoggedInUserId(), UserLocalPreferenceKeys.PUSH_NEW_SERVICE_REQUEST, PreferenceForTab.NONE,
                NotificationUserSelectedOption.OFF.value.toString())
        }

        //assignedToMe
        if (fetchUserLocalPreferenceFor(UserLocalPreferenceKeys.PUSH_ASSIGNED_TO_ME, PreferenceForTab.NONE).isEmpty()) {
            UserLocalPreferencesDao.updatePreferenceValueFor(
                getLoggedInUserId(), UserLocalPreferenceKeys.PUSH_ASSIGNED_TO_ME, PreferenceForTab.NONE,
                NotificationUserSelectedOption.OFF.value.toString())
        }

        //scheduledReminder
        if (fetchUserLocalPreferenceFor(UserLocalPreferenceKeys.PUSH_SCHEDULED_REMINDERS, PreferenceForTab.NONE).isEmpty()) {
            UserLocalPreferencesDao.updatePreferenceValueFor(
                getLoggedInUserId(), UserLocalPreferenceKeys.PUSH_SCHEDULED_REMINDERS, PreferenceForTab.NONE, "0")
        }
    }
}
