/*
 * Lists the possible outcomes of a SAML login flow as a closed set. Fixed outcomes are singleton
 * objects, and Fail alone carries data, an error message that defaults to empty.
 */
package com.eldevo.facilities.screens.login

sealed class SamlLoginFlowErrorState {
    object Success : SamlLoginFlowErrorState()
    object RedirectToTutorialScreens : SamlLoginFlowErrorState()
    object CloseCurrentScreenAndRedirectToTutorialScreens : SamlLoginFlowErrorState()
    object AuthorizationFailed : SamlLoginFlowErrorState()
    object NoInternetAvailable : SamlLoginFlowErrorState()
    object WrongSubDomain : SamlLoginFlowErrorState()
    class Fail(val errorMessage: String = "") : SamlLoginFlowErrorState()
    object Loading : SamlLoginFlowErrorState()
    object None : SamlLoginFlowErrorState()
}
