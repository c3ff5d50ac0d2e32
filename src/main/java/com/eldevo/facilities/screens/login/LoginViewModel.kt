/*
 * Drives the login screen. It validates the form, asks for an access token for the typed subdomain
 * on the selected cloud domain, and on some failures retries on the next domain in the list read
 * at construction. After a token arrives, it stores tokens and user data through the repository,
 * fetches the app preferences, waits for an update check and then publishes one navigation state.
 * A separate path asks whether SAML SSO is on for a subdomain and keeps the returned key and URL.
 * The selected cloud domain saved in preferences is the shared state that tells each failure which
 * domain to try next.
 */
package com.eldevo.facilities.screens.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.extensions.isSinglePropertyAssigned
import com.eldevo.facilities.models.Domain
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.network.CallBackResponse.ErrorCodes
import com.eldevo.facilities.network.response.ServerResponse
import com.eldevo.facilities.screens.base.BaseViewModel
import com.eldevo.facilities.utils.AnalyticsUtils
import com.eldevo.facilities.utils.EFEventActions
import com.eldevo.facilities.utils.EFEventCategories
import com.eldevo.facilities.utils.EFEventName
import com.eldevo.facilities.utils.getTrimmedSubDomainBeforeFirstDotOccurance
import com.eldevo.facilities.utils.isStringEmpty
import com.eldevo.facilities.utils.isSubdomainURLValid
import com.eldevo.facilities.utils.isValidPassword

import java.sql.SQLException

import retrofit2.Response

/**
 * The repository is the only collaborator. Assigning LiveData.value must happen on the main
 * thread, so every repository callback that sets a state has to be delivered there.
 */
class LoginViewModel(private val loginRepository: LoginRepository) : BaseViewModel() {


    /**
     * Both are read once, when the view model is built. Later domain changes go to the database
     * and preferences, and a successful login on another domain also reassigns this field.
     */
    private var currentSelectedCloudDomain: Domain = loginRepository.getCurrentSelectedDomainFromDatabase()
    /**
     * Order matters: fallback walks this list by index, starting after the entry that matches the
     * saved preference. With [A, B, C], a failure on A tries B, a failure on B tries C, and a
     * failure on C shows the error.
     */
    private val allAvailableDomains: List<Domain> = loginRepository.getAllAvailableDomains()


    /**
     * [_recentUsernameAndSubDomain] -> Live data observable to get the most recent username and subdomain which is
     *                              used by app user on login screen
     * [recentUsernameAndSubDomain] -> The LiveData observable of [_recentUsernameAndSubDomain]
     * used by user to login
     */
    private val _recentUsernameAndSubDomain = MutableLiveData<Pair<String, String>>()
    val recentUsernameAndSubDomain: LiveData<Pair<String, String>>
        get() = _recentUsernameAndSubDomain

    /**
     * [_isLoginButtonEnable] -> Live data observable to Enable/disable Login button
     * [isLoginButtonEnable] -> The LiveData observable of [_isLoginButtonEnable]
     * used by user to login
     */
    private val _isLoginButtonEnable = MutableLiveData<Boolean>().apply { value = false }
    /**
     * Stays false until areAllFieldsValid runs, and then follows the result of its last call.
     */
    val isLoginButtonEnable: LiveData<Boolean>
        get() = _isLoginButtonEnable

    /**
     * [_loginFlowErrorState] -> Live data observable to show correct error msges based on
     *                          error login flow state / login flow state.
     * [loginFlowErrorState] -> The LiveData observable of [_loginFlowErrorState]
     */
    private val _loginFlowErrorState = MutableLiveData<LoginFlowErrorState>().apply { value = LoginFlowErrorState.None }

    /**
     * Starts at None. Each request path sets Loading first, and its callbacks later replace it
     * with a final state.
     */
    val loginFlowErrorState: LiveData<LoginFlowErrorState>
        get() = _loginFlowErrorState

    /**
     * [_isSamlLoginEnabled] -> first -> whether SAML SSO is enabled for the subdomain
     *                          second -> whether the login form should be hidden
     * [isSamlLoginEnabled] -> The LiveData observable of [_isSamlLoginEnabled]
     * used to disable/enable saml sso links based on the subdomain entered
     */
    private val _isSamlLoginEnabled = MutableLiveData<Pair<Boolean, Boolean>>().apply { value = Pair(false, false) }
    /**
     * Starts at (false, false), and clearSamlLoginRelatedKeys puts it back to that value.
     */
    val isSamlLoginEnabled: LiveData<Pair<Boolean, Boolean>>
        get() = _isSamlLoginEnabled

    /**
     * The URL and the key come from the SSO details response. They hold "" when that response had
     * none or when the keys were cleared.
     */
    var samlLoginUrl: String = ""
    var samlLoginKey: String = ""
    /**
     * The last trimmed subdomain for which an SSO details request was sent. A repeat check of the
     * same subdomain does not clear the stored keys.
     */
    var samlSubDomain: String = ""

    /**
     * Publishes both saved values as one pair: the username first, the subdomain second.
     */
    fun getRecentlyEnteredUsernameSubDomainIfAvailable() {
        _recentUsernameAndSubDomain.apply {
            value = Pair(loginRepository.getRecentlyEnteredUsername(), loginRepository.getRecentlyEnteredSubDomain())
        }
    }

    /**
     * All three fields must be non-empty, and the password must pass isValidPassword and be at
     * least 8 characters. A 7-character password gives false whatever else holds. The result is
     * pushed to the button LiveData and also returned.
     */
    fun areAllFieldsValid(username: String, subDomain: String, password: String): Boolean {
        var isLoginBtnEnable = false
        if (!username.isStringEmpty() && !subDomain.isStringEmpty() && !password.isStringEmpty() && isValidPassword(password) && password.length >= 8)
            isLoginBtnEnable = true
        _isLoginButtonEnable.value = isLoginBtnEnable
        return isLoginBtnEnable
    }

    /**
     * When offline, this only sets NoInternetAvailable and makes no request. Otherwise the trimmed
     * subdomain must be non-empty and valid, or the state becomes WrongSubDomain. The first
     * attempt always uses the currently selected cloud domain.
     */
    fun onLoginClicked(
        username: String,
        subDomain: String,
        password: String,
        isInternetAvailable: Boolean
    ) {
        if (isInternetAvailable) {
            val trimmedSubDomain = subDomain.getTrimmedSubDomainBeforeFirstDotOccurance()
            //First check with the provided sub domain in case he update the existing subdomain
            if (trimmedSubDomain.isNotEmpty() && trimmedSubDomain.isSubdomainURLValid()) {
                _loginFlowErrorState.value = LoginFlowErrorState.Loading
                callGetAccessTokenApi(
                    username,
                    trimmedSubDomain,
                    password,
                    cloudDomain = currentSelectedCloudDomain.domainName
                )
            } else {
                _loginFlowErrorState.value = LoginFlowErrorState.WrongSubDomain
            }
        } else {
            _loginFlowErrorState.value = LoginFlowErrorState.NoInternetAvailable

        }

    }

    /**
     * Unlike onLoginClicked, the subdomain is passed on without trimming or validation, and the
     * userToken goes along with the credentials.
     */
    fun onSamlLoginFlow(
        username: String,
        subDomain: String,
        password: String,
        userToken: String,
        isInternetAvailable: Boolean
    ) {
        if (isInternetAvailable) {
            _loginFlowErrorState.value = LoginFlowErrorState.Loading
            callGetAccessTokenApi(
                username,
                subDomain = subDomain,
                password = password,
                userToken = userToken,
                cloudDomain = currentSelectedCloudDomain.domainName
            )
        } else {
            _loginFlowErrorState.value = LoginFlowErrorState.NoInternetAvailable

        }
    }

    /**
     * Sets the state back to None, for example after the view has handled the last state.
     */
    fun resetLoginFlowErrorState() {
        _loginFlowErrorState.value = LoginFlowErrorState.None
    }

    /**
     * The cloud domain is written to preferences before the request because onFail reads that
     * preference to find the next domain. Each retry calls back into this method, so the
     * preference always names the domain of the request in flight.
     */
    private fun callGetAccessTokenApi(
        username: String,
        subDomain: String,
        password: String,
        userToken: String? = null,
        cloudDomain: String
    ) {
        loginRepository.updateSelectedCloudDomainInPreferences(cloudDomain)
        loginRepository.callGetAccessTokenApi(username, subDomain, password, userToken, object :
            LoginApiResponse {
            override fun onSuccess(response: Response<ServerResponse>) {

                // update the current domain into db and preferences if domain updated
                if (cloudDomain != currentSelectedCloudDomain.domainName) {
                    currentSelectedCloudDomain.isCurrentSelectedDomain = false
                    loginRepository.updateSelectedCloudDomainInDatabase(currentSelectedCloudDomain)
                    loginRepository.updateSelectedCloudDomainInDatabaseAsSelected(cloudDomain)
                    allAvailableDomains.firstOrNull { it.domainName == cloudDomain }?.let {
                        it.isCurrentSelectedDomain = true
                        currentSelectedCloudDomain = it
                    }
                }

                // A response with no result counts as a plain failure with no message, and no
                // token is stored.
                if (null == response.body()?.response?.result) {
                    _loginFlowErrorState.value = LoginFlowErrorState.Fail()
                    return
                }
                // The tokens, username and subdomain are saved first, and only then is the
                // preferences request made.
                response.body()?.response?.result?.let {
                    loginRepository.apply {
                        updateAccessTokenInPreferences(it.accessToken)
                        updateUsernameInPreferences(username)
                        updateRefreshTokenInPreferences(it.refreshToken)
                        updateSubDomainInPreferences(subDomain)
                    }
                    callGetFacilitiesAppPreferenceApi()
                }
            }

            override fun onFail(errorCodes: ErrorCodes, message: String?) {
                when (errorCodes) {

                    // Only these three codes start the domain fallback. Every other code goes
                    // straight to checkErrorAndShowUpdateErrorFlowState.
                    ErrorCodes.UNABLE_TO_LOAD_DATABASE,
                    ErrorCodes.CLIENT_COULD_NOT_FOUND,
                    ErrorCodes.UNKNOWN -> {

                        // On these errors retry the login with the next available cloud domain after the
                        // currently selected one, until no domain is left.

                        if (allAvailableDomains.isEmpty()) {
                            checkErrorAndShowUpdateErrorFlowState(errorCodes, message)
                        } else {

                            // The loop finds the index of the domain saved in preferences. If no
                            // entry matches, the loop ends and the state is not changed.
                            for (domain in 0 until allAvailableDomains.size) {

                                if (loginRepository.getSelectedCloudDomainFromPreferences() == allAvailableDomains[domain].domainName) {
                                    // With [A, B], a failure on A retries on B. A failure on B
                                    // stops at index 1, since 2 is not less than 2, and the error
                                    // is shown.
                                    if (domain + 1 < allAvailableDomains.size) {
                                        val domainToHitApiWith = allAvailableDomains[domain + 1]
                                        callGetAccessTokenApi(
                                            username,
                                            subDomain,
                                            password,
                                            userToken,
                                            domainToHitApiWith.domainName
                                        )
                                        break
                                    } else {
                                        checkErrorAndShowUpdateErrorFlowState(errorCodes, message)
                                        break

                                    }
                                }
                            }
                        }
                    }
                    else -> {
                        checkErrorAndShowUpdateErrorFlowState(errorCodes, message)
                    }
                }
            }

        })
    }


    /**
     * Runs after the tokens are saved. The local database is cleared before the new user, locales,
     * properties and company preferences are inserted.
     */
    private fun callGetFacilitiesAppPreferenceApi() {
        loginRepository.callGetFacilitiesAppPreferencesApi(object : LoginApiResponse {
            override fun onSuccess(response: Response<ServerResponse>) {
                if (null == response.body()?.response?.result) {
                    // Routes into this listener's own onFail. The message defaults to null, so the
                    // state becomes Fail(null) through the else branch of
                    // checkErrorAndShowUpdateErrorFlowState.
                    onFail(ErrorCodes.SOMETHING_WENT_WRONG)
                    return
                }
                response.body()?.response?.result?.let {
                    loginRepository.apply {
                        clearLocalDatabase()
                        insertOrUpdateLoggedInUser(it)
                        updateLoggedInUserIdsInSharedPreferences(it.userId, it.companyEmployeeId)
                        insertAllCompanyLocales(it.companyLocales)
                        insertAllPropertiesAndPreferencesIfAny(it.userAssignedProperties)
                        insertOrUpdateAllCompanyPreferences(it.companyPreferences)
                        /*
                         * Initialize tab sorting for the logged in user if data is not found already from DB.
                         */
                        addDefaultTabSortingForUserIfNotAvailable()

                        /**
                         * Initialize default user notification settings, if not already found
                         * from DB.
                         */
                        addDefaultNotificationSettingsForUserIfNotAvailable()

                        /**
                         * Store whether the user has a single property assigned.
                         */
                        updateSinglePropertyAssignedInPreferences(it.userAssignedProperties.isSinglePropertyAssigned())
                        /**
                         * Mark the user as logged in.
                         */
                        updateUserLoggedInSharedPreferences()
                        logUserEvent()
                    }
                    // With a single assigned property, parsing is marked complete and the first
                    // list element is saved as the selected property in the database and
                    // preferences.
                    if (it.userAssignedProperties.isSinglePropertyAssigned()) {
                        loginRepository.apply {
                            updateParsingCompletedAsTrueInPreferences()

                            updateSinglePropertyAsSelectedInDatabaseAndPreferences(
                                it.userAssignedProperties!![0].propertyId,
                                it.userAssignedProperties

                            )
                        }
                    }

                    // The final navigation state is published only inside onResponse, so the
                    // screen stays in Loading until the update check calls back.
                    loginRepository.callCheckForUpdateApi(
                        object :
                            CheckForUpdateApiResponse {
                            override fun onResponse() {
                                //Register for push notifications once the update check has completed
                                loginRepository.callPushNotificationApi()

                                // Tutorial viewed with one property gives SinglePropertyAssigned
                                // carrying the list; viewed with several gives Success and sets
                                // crash information. Not viewed with one property gives
                                // RedirectToTutorialScreens; not viewed with several gives
                                // CloseCurrentScreenAndRedirectToTutorialScreens.
                                if (loginRepository.hasViewedTutorialScreens()) {
                                    if (it.userAssignedProperties.isSinglePropertyAssigned()) _loginFlowErrorState.value =
                                        LoginFlowErrorState.SinglePropertyAssigned(
                                            it.userAssignedProperties as ArrayList<ModelProperty>
                                        )
                                    else _loginFlowErrorState.value = LoginFlowErrorState.Success
                                    loginRepository.setCrashlyticsInformation()
                                } else {
                                    if (it.userAssignedProperties.isSinglePropertyAssigned()) {
                                        _loginFlowErrorState.value = LoginFlowErrorState.RedirectToTutorialScreens
                                    } else {
                                        _loginFlowErrorState.value =
                                            LoginFlowErrorState.CloseCurrentScreenAndRedirectToTutorialScreens

                                    }
                                }
                            }
                        })

                }
            }

            // A failed preferences request does not fall back to another domain; its error is
            // mapped directly.
            override fun onFail(errorCodes: ErrorCodes, message: String?) {
                checkErrorAndShowUpdateErrorFlowState(errorCodes, message)
            }

        })
    }

    /**
     * AUTHORIZATION_FAILED maps to AuthorizationFailed and UNABLE_TO_LOAD_DATABASE maps to
     * WrongSubDomain. Any other code maps to Fail carrying the message, which may be null.
     */
    internal fun checkErrorAndShowUpdateErrorFlowState(errorCodes: ErrorCodes, message: String?) {
        when (errorCodes) {
            ErrorCodes.AUTHORIZATION_FAILED -> {
                _loginFlowErrorState.value = LoginFlowErrorState.AuthorizationFailed
            }
            ErrorCodes.UNABLE_TO_LOAD_DATABASE -> {
                _loginFlowErrorState.value = LoginFlowErrorState.WrongSubDomain
            }
            else -> {
                _loginFlowErrorState.value = LoginFlowErrorState.Fail(message)
            }
        }
    }

    /*--------------------------------------------------------------------------------------------*/
    /**
     * Methods related to get the client SAML SSO status for the current domain for the specified client's subdomain.
     * If true update the same in viewmodel ui data variable wrapped up with LiveData.
     */

    fun callGetClientSamlSsoDetails(subDomain: String, isInternetAvailable: Boolean) {
        // The keys are cleared only when the trimmed subdomain differs from the last one sent. If
        // the subdomain is empty or invalid, or the device is offline, no request is made and
        // samlSubDomain keeps its earlier value.
        val trimmedSubDomain = subDomain.getTrimmedSubDomainBeforeFirstDotOccurance()
        val isSameSubDomain = trimmedSubDomain == samlSubDomain
        if (!isSameSubDomain) {
            clearSamlLoginRelatedKeys()
        }
        if (trimmedSubDomain.isNotEmpty() && trimmedSubDomain.isSubdomainURLValid() && isInternetAvailable) {
            samlSubDomain = trimmedSubDomain
            callGetClientSamlSSoDetailsApi(trimmedSubDomain, cloudDomain = currentSelectedCloudDomain.domainName)

        }
    }

    /**
     * As in the token flow, the domain is saved to preferences before the request so that onFail
     * can find the next domain to try.
     */
    private fun callGetClientSamlSSoDetailsApi(
        subDomain: String,
        cloudDomain: String
    ) {
        loginRepository.updateSelectedCloudDomainInPreferences(cloudDomain)
        loginRepository.callGetClientSamlSsoDetails(subDomain, cloudDomain, object :
            LoginApiResponse {
            override fun onSuccess(response: Response<ServerResponse>) {
                if (null == response.body()?.response?.result) {
                    onFail(ErrorCodes.SOMETHING_WENT_WRONG)
                    return
                }
                response.body()?.response?.result?.let {
                    // The first flag enables the SSO links and the second tells the view to hide
                    // the login form. A null key or URL is stored as "".
                    _isSamlLoginEnabled.value = Pair(it.isSamlSsoEnabled, it.isHideLoginForm)
                    samlLoginKey = it.key ?: ""
                    samlLoginUrl = it.samlLoginUrl ?: ""
                }
            }

            override fun onFail(errorCodes: ErrorCodes, message: String?) {

                when (errorCodes) {

                    // The fallback walks the domain list the same way as the token request. If the
                    // list is empty, the last domain fails, or the code is any other, the keys are
                    // cleared and SSO stays off.
                    ErrorCodes.UNABLE_TO_LOAD_DATABASE,
                    ErrorCodes.CLIENT_COULD_NOT_FOUND,
                    ErrorCodes.UNKNOWN -> {

                        // On these errors retry with the next available cloud domain after the
                        // currently selected one, until no domain is left.

                        if (allAvailableDomains.isEmpty()) {
                            clearSamlLoginRelatedKeys()
                        } else {

                            for (domain in 0 until allAvailableDomains.size) {

                                if (loginRepository.getSelectedCloudDomainFromPreferences() == allAvailableDomains[domain].domainName) {
                                    if (domain + 1 < allAvailableDomains.size) {
                                        val domainToHitApiWith = allAvailableDomains[domain + 1]
                                        callGetClientSamlSSoDetailsApi(subDomain, domainToHitApiWith.domainName)
                                        break
                                    } else {
                                        clearSamlLoginRelatedKeys()
                                        break

                                    }
                                }
                            }
                        }
                    }
                    else -> {
                        clearSamlLoginRelatedKeys()
                    }
                }
            }

        })
    }

    /**
     * Resets the flags and both strings together, so the view never sees SSO enabled with empty
     * keys left from an earlier subdomain.
     */
    private fun clearSamlLoginRelatedKeys() {
        _isSamlLoginEnabled.value = Pair(false, false)
        samlLoginKey = ""
        samlLoginUrl = ""
    }

    /**
     * Send the analytics event for the user.
     */
    fun logUserEvent() {
        // Analytics is set up before the event is added, so the login event has somewhere to go
        // even on a fresh start.
        EFApplication.setupAnalytics()
        AnalyticsUtils.addAnalyticsEvent(
            EFEventName.User_Login.event,
            AnalyticsUtils.logEventParams(EFEventCategories.LOGIN.category, EFEventActions.User_Login.action)
        )
    }

    interface LoginApiResponse {
        @Throws(SQLException::class)
        fun onSuccess(response: Response<ServerResponse>)
        fun onFail(errorCodes: ErrorCodes, message: String? = null)
    }

    /**
     * No result is passed back, so the login flow goes on the same way whatever the update check
     * found.
     */
    interface CheckForUpdateApiResponse {
        fun onResponse()
    }
}
