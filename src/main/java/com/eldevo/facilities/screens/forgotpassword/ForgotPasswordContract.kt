/*
 * Declares the three roles of the forgot-password screen: a Repository that reads and updates the
 * selected Domain, a Presenter that validates input and sends the reset, and a View that the
 * presenter drives.
 */
package com.eldevo.facilities.screens.forgotpassword

import com.eldevo.facilities.models.Domain
import java.sql.SQLException

interface ForgotPasswordContract {
    interface Repository {
        fun getCurrentSelectedDomain(): Domain
        fun getAllDomains(): List<Domain>
        /**
         * Both update overloads, by name or by Domain, declare SQLException, so Java callers must
         * handle it.
         */
        @Throws(SQLException::class)
        fun updateCurrentSelectedDomain(domainName: String)
        @Throws(SQLException::class)
        fun updateCurrentSelectedDomain(domain: Domain)
    }

    interface Presenter {
        fun validateFields(email: String, subDomain: String): Boolean
        val currentSelectedDomain: Domain
        fun sendPasswordReset(email: String, subDomain: String, cloudDomain: String)
    }

    interface View {
        fun setStatusBarColor()
        fun showErrorOnSubDomain()
        fun showErrorOnEmail()
        fun showNativeAlert(message: String, isSuccess: Boolean)
        fun setHeaderTitleWithFont()
        fun showLoadingDialog(isLoading: Boolean)
    }
}
