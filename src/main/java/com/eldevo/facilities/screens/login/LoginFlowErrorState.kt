/*
 * Lists login states and outcomes as a sealed hierarchy, with singleton objects for fixed cases
 * and classes for cases that carry a failure message or a property list.
 */
package com.eldevo.facilities.screens.login

import com.eldevo.facilities.models.ModelProperty
import java.util.ArrayList

sealed class LoginFlowErrorState {
    object Success : LoginFlowErrorState()
    object RedirectToTutorialScreens : LoginFlowErrorState()
    object CloseCurrentScreenAndRedirectToTutorialScreens : LoginFlowErrorState()

    object AuthorizationFailed : LoginFlowErrorState()
    object NoInternetAvailable : LoginFlowErrorState()
    object WrongSubDomain : LoginFlowErrorState()
    object Loading : LoginFlowErrorState()
    object None : LoginFlowErrorState()
    /**
     * errorMessage defaults to an empty string but may also be null, so readers must handle both.
     */
    class Fail(val errorMessage: String? = "") : LoginFlowErrorState()
    class SinglePropertyAssigned(val propertyList: ArrayList<ModelProperty>) : LoginFlowErrorState()
}
