/*
 * Holds the SAML login URL as LiveData; setting it, which must happen on the main thread, triggers
 * the activity's observer to load the page.
 */
package com.eldevo.facilities.screens.saml_login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.eldevo.facilities.screens.base.BaseViewModel

class SamlLoginViewModel: BaseViewModel() {
    private val _samlLoginUrl = MutableLiveData<String>()
    val samlLoginUrl: LiveData<String> = _samlLoginUrl
    fun updateSamlLoginUrl(samlLoginUrl: String) {
        _samlLoginUrl.value = samlLoginUrl
    }
}
