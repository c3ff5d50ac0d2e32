/*
 * Sends a forgot-password request to the server at a subdomain under a cloud domain, and on some
 * failures retries it against the next domain of the stored domain list. Each call first writes
 * its cloud domain to Prefs under KEY_CLOUD_DOMAIN. The failure handler reads it back to find its
 * place in the list, and each retry overwrites it. On success the selected-domain flag in the
 * database moves to the domain that answered, and every ending hides the loading dialog.
 */
package com.eldevo.facilities.screens.forgotpassword

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.models.Domain
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.network.ApiRequests
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.network.CallBackResponse.ErrorCodes
import com.eldevo.facilities.network.UserAgentInterceptor
import com.eldevo.facilities.network.request.ApiMethod
import com.eldevo.facilities.network.request.Authentication
import com.eldevo.facilities.network.request.Params
import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.network.response.ServerResponse
import com.eldevo.facilities.utils.isStringEmpty
import com.eldevo.facilities.utils.isValidEmail
import com.pixplicity.easyprefs.library.Prefs
import retrofit2.Response
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.sql.SQLException

class ForgotPasswordPresenterImpl(view: ForgotPasswordContract.View, repository: ForgotPasswordContract.Repository) :
    ForgotPasswordContract.Presenter {
    /**
     * Read once at construction, so all retries walk this snapshot in the repository's order.
     */
    private val domainToCallApis = repository.getAllDomains()
    var view: ForgotPasswordContract.View = view
    var repository: ForgotPasswordContract.Repository = repository
    /**
     * Only the success callback reassigns it, after the database update.
     */
    override var currentSelectedDomain: Domain = this.repository.getCurrentSelectedDomain()
        private set

    init {
        this.view.setStatusBarColor()
        this.view.setHeaderTitleWithFont()
    }

    override fun sendPasswordReset(email: String, subDomain: String, cloudDomain: String) {
        Prefs.putString("KEY_CLOUD_DOMAIN", cloudDomain)
        val apiBuilder = ApiBuilder()
        apiBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())

        val baseUrl = if (subDomain.isEmpty())
            "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") + "." + Prefs.getString("KEY_CLOUD_DOMAIN", "cloud-domain.example") + "/api/em/"
        else
            "https://" + subDomain + "." + Prefs.getString("KEY_CLOUD_DOMAIN", "cloud-domain.example") + "/api/em/"

        apiBuilder.retrofitBuilder.baseUrl(baseUrl)
        apiBuilder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())

        // A cloud domain whose host part, before any port colon, ends in ".lcl" gets the builder's
        // unsafeOkHttpClient. Any other gets a client built from httpClientBuilder, which carries
        // the user-agent interceptor added above.
        if (Prefs.getString("KEY_CLOUD_DOMAIN", "cloud-domain.example").substringBefore(":").endsWith(".lcl")) {
            apiBuilder.retrofitBuilder.client(apiBuilder.unsafeOkHttpClient)
        } else {
            apiBuilder.retrofitBuilder.client(apiBuilder.httpClientBuilder.build())
        }

        apiBuilder.retrofitBuilder.build().create(ApiRequests::class.java)
            .authenticateUser(
                Request(
                    Authentication(), appVersion = null, method = ApiMethod(
                        ApiMethod.Method.FORGOT_COMPANY_USER_PASSWORD,
                        Params(email, email)
                    )
                )
            )
            .enqueue(CallBackResponse(object : CallBackResponse.CallBack {
                @Throws(SQLException::class)
                override fun onSuccess(response: Response<ServerResponse>) {
                    // The old row's flag is cleared and written before the new domain is marked by
                    // name, and the re-read then makes the property match the database.
                    if (cloudDomain != currentSelectedDomain.domainName) {
                        currentSelectedDomain.isCurrentSelectedDomain = false
                        repository.updateCurrentSelectedDomain(currentSelectedDomain)
                        repository.updateCurrentSelectedDomain(cloudDomain) /* updating on database in order */
                        currentSelectedDomain = repository.getCurrentSelectedDomain()
                    }
                    view.showLoadingDialog(false)
                    view.showNativeAlert(EFApplication.currentActivityContext.getString(R.string.email_sent), true)
                }

                override fun onFail(errorCodes: ErrorCodes, message: String?) {
                    when (errorCodes) {
                        ErrorCodes.UNKNOWN, ErrorCodes.UNABLE_TO_LOAD_DATABASE,
                        ErrorCodes.SUB_DOMAIN_MAY_BE_WRONG, ErrorCodes.CLIENT_COULD_NOT_FOUND -> {
                            // Example: with list [a, b, c], a failure on a with one of these codes
                            // tries b, then c, and a failure on c, the last entry, shows the
                            // error. A stored domain that matches no entry ends the loop with no
                            // further call.
                            if (domainToCallApis.isEmpty()) {
                                showErrorAndStopLoading()
                                return
                            }
                            val length = domainToCallApis.size
                            for (index in 0 until length)
                                if (Prefs.getString(
                                        "KEY_CLOUD_DOMAIN",
                                        "cloud-domain.example"
                                    ) == domainToCallApis[index].domainName
                                ) {
                                    if (index + 1 < domainToCallApis.size) {
                                        /* getting next domain from domain list */
                                        val nextDomain = domainToCallApis[index + 1]
                                        sendPasswordReset(email, subDomain, nextDomain.domainName)
                                    } else {
                                        showErrorAndStopLoading()
                                    }
                                    break
                                }
                        }
                        // Marks both input fields and shows a fixed message, and no other domain
                        // is tried.
                        ErrorCodes.AUTHORIZATION_FAILED -> {
                            view.showErrorOnEmail()
                            view.showErrorOnSubDomain()
                            view.showNativeAlert(EFApplication.currentActivityContext.getString(R.string.email_or_subdomain_incorrect), false)
                            view.showLoadingDialog(false)
                        }
                        else -> {
                            view.showNativeAlert(message ?: "", false)
                            view.showLoadingDialog(false)
                        }
                    }
                }
            }))
    }

    /**
     * Shared ending when the domain list is empty or its last entry has failed.
     */
    private fun showErrorAndStopLoading() {
        view.showErrorOnSubDomain()
        view.showNativeAlert(
            EFApplication.currentActivityContext.getString(R.string.unable_to_load_database_error_message),
            false
        )
        view.showLoadingDialog(false)
    }

    /**
     * The email is checked first and short-circuits, and a valid email still fails when subDomain
     * is empty by isStringEmpty.
     */
    override fun validateFields(email: String, subDomain: String): Boolean {
        if (!email.isValidEmail())
            return false
        return !subDomain.isStringEmpty()
    }
}
