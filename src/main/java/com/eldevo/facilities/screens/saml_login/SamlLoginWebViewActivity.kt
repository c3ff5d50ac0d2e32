/*
 * Shows a WebView login page and returns its outcome to the caller. onCreate puts the URL extra
 * into the view model. The observer clears earlier web session data, enables JavaScript, exposes
 * SamlUserLoginWebAppInterface to the page as samlUserLogin and loads the URL. The page reports
 * back by calling postMessage with JSON: success finishes with RESULT_OK and the username and
 * token extras, a failure message shows an alert that closes the screen, and a parse error closes
 * it without a result.
 */
package com.eldevo.facilities.screens.saml_login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import com.eldevo.facilities.R
import com.eldevo.facilities.databinding.ActivitySamlLoginWebViewBinding
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.network.ApiBuilder
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SamlLoginWebViewActivity : Hilt_SamlLoginWebViewActivity() {
    private val viewModel: SamlLoginViewModel by viewModels()
    private lateinit var binding: ActivitySamlLoginWebViewBinding

    override fun initializeViewBinding() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_saml_login_web_view)
        binding.toolBar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun observeViewModel() {
        // LiveData replays the latest URL to an observer once the activity is started, so the
        // value set in onCreate still reaches this observer.
        viewModel.samlLoginUrl.observe(this) {
            binding.apply {
                // Cleared before every load so cookies, history and cache from an earlier page are
                // not reused.
                clearOutWebViewSession()
                webViewSamlLogin.webChromeClient = WebChromeClient()
                with(webViewSamlLogin.settings) {
                    javaScriptEnabled = true
                }
                // The name given here is the JavaScript object the page calls, as
                // samlUserLogin.postMessage(...).
                webViewSamlLogin.addJavascriptInterface(
                    SamlUserLoginWebAppInterface(),
                    "samlUserLogin"
                )
                webViewSamlLogin.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                    }
                }
                webViewSamlLogin.loadUrl(it)
            }
        }
    }

    private fun clearOutWebViewSession() {
        binding.apply {
            // Cookie removal is asynchronous and its callback is empty, so loading does not wait
            // for it.
            CookieManager.getInstance().removeAllCookies {}
            webViewSamlLogin.clearHistory()
            webViewSamlLogin.clearCache(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.updateSamlLoginUrl(intent.getStringExtra(KEY_SAML_LOGIN_URL))
    }

    companion object {
        const val REQUEST_SAML_LOGIN_SCREEN = 5789
        /**
         * Input extra read in onCreate; the two RESULT_ keys name the extras in the returned
         * Intent.
         */
        const val KEY_SAML_LOGIN_URL = "KEY_SAML_LOGIN_URL"
        const val RESULT_SAML_LOGIN_USER_NAME = "RESULT_SAML_LOGIN_USER_NAME"
        const val RESULT_SAML_LOGIN_USER_TOKEN = "RESULT_SAML_LOGIN_USER_TOKEN"
    }

    /**
     * Finishing without setResult leaves the default RESULT_CANCELED for the caller.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * The single OK button both dismisses the alert and closes the screen, again without a result.
     */
    private fun showNativeAlertDialog(errorMessage: String) {
        val neutralAlertDialog = CustomNativeAlertDialog(
            this,
            message = errorMessage, neutralButtonTitle = getString(R.string.ok)
        )
        neutralAlertDialog.neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener {
            override fun onNeutralButtonClick() {
                neutralAlertDialog.dismissDialog()
                finish()
            }
        }
        neutralAlertDialog.showDialog()
    }

    inner class SamlUserLoginWebAppInterface {
        @JavascriptInterface
        fun postMessage(samlResponseString: String?) {
            // A null or empty message is ignored and the screen stays open.
            if(!samlResponseString.isNullOrEmpty()) {
                try {
                    val samlResponse = ApiBuilder.gson.fromJson(samlResponseString, SamlResponse::class.java)
                    if (samlResponse != null) {
                        // Success wins when the JSON carries both objects.
                        if (samlResponse.success != null) {
                            val returnIntent = Intent();
                            returnIntent.putExtra(RESULT_SAML_LOGIN_USER_NAME, samlResponse.success?.username);
                            returnIntent.putExtra(RESULT_SAML_LOGIN_USER_TOKEN, samlResponse.success?.userToken);
                            setResult(Activity.RESULT_OK, returnIntent)
                            finish()
                        } else if (samlResponse.failure?.message != null) {
                            // The WebView calls this off the UI thread; the screen stays open
                            // under the alert, so the user reads the message.
                            samlResponse.failure?.let {
                                runOnUiThread { showNativeAlertDialog(it.message) }
                            }
                        }
                    }
                } catch (ex: Exception) {
                    // Any parse or handling failure closes the screen with no result set.
                    finish()
                }
            }
        }
    }

}
