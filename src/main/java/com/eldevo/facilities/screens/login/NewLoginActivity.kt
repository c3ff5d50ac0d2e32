/*
 * Runs the login screen. initializeViewBinding connects the three input fields, the help link and
 * the forgot-password, SAML and login buttons to the view model. observeViewModel turns the view
 * model's LiveData back into field text, button state, form visibility, dialogs and navigation.
 * Each login outcome arrives as one LoginFlowErrorState, is acted on, and is then reset to None.
 * Two flows come back through onActivityResult: the SAML web page, whose username and token start
 * a second login call, and property loading, whose completion opens the dashboard in a fresh task.
 */
package com.eldevo.facilities.screens.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.databinding.ActivityNewLoginBinding
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.dialogs.EFCircularLoaderDialog
import com.eldevo.facilities.dialogs.SubDomainDialog
import com.eldevo.facilities.extensions.launchNewActivity
import com.eldevo.facilities.extensions.visibleGone
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.forgotpassword.ForgotPasswordActivity
import com.eldevo.facilities.screens.property_loading.PropertyLoadingActivity
import com.eldevo.facilities.screens.propertyselection.PropertySelectionActivity
import com.eldevo.facilities.screens.saml_login.SamlLoginWebViewActivity
import com.eldevo.facilities.screens.tutorial.TutorialActivity
import com.eldevo.facilities.ui.BlurringView
import com.eldevo.facilities.ui.EFCustomEditText
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.EFTextWatcher
import dagger.hilt.android.AndroidEntryPoint

/**
 * Login with subdomain, username and password, or with SAML SSO when the subdomain has it. Where
 * the user goes after a successful login is decided by the view model through [LoginFlowErrorState].
 */
@AndroidEntryPoint
class NewLoginActivity : Hilt_NewLoginActivity() {

    companion object {
        /**
         * Request code for PropertyLoadingActivity. onActivityResult matches it together with the
         * SYNC_COMPLETED result.
         */
        const val REQUEST_PROPERTY_LOADING_SCREEN = 1
    }

    private lateinit var binding: ActivityNewLoginBinding
    /**
     * Assigned in initializeViewBinding. showLoading uses it, so any state that reaches the login
     * flow observer before that assignment would fail on an uninitialized lateinit.
     */
    private lateinit var circularProgressDialog: EFCircularLoaderDialog

    /**
     * viewModels() builds the model with the activity's default factory, which the Hilt base
     * overrides to supply injected dependencies.
     */
    private val viewModel: LoginViewModel by viewModels()

    override fun initializeViewBinding() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_new_login)
        // The loader draws over the loading container and blurs the screen behind it through
        // loginBlurringIew.
        circularProgressDialog = EFCircularLoaderDialog(
            this,
            binding.layoutLoadingViewContainer,
            binding.loginBlurringIew as BlurringView,
            EFConstants.LoaderType.RED
        )

        // Any change in the three fields revalidates the form. A subdomain change also asks the
        // server whether that subdomain logs in with SAML SSO.
        val formWatcher = EFTextWatcher().apply {
            textChangeListener = object : EFTextWatcher.TextChangeListener {
                override fun afterTextChange() {
                    validateFields()
                }
            }
        }
        val subDomainWatcher = EFTextWatcher().apply {
            textChangeListener = object : EFTextWatcher.TextChangeListener {
                override fun afterTextChange() {
                    validateFields()
                    // This runs on every subdomain edit, so each keystroke starts another SSO
                    // lookup with the current text and connectivity.
                    viewModel.callGetClientSamlSsoDetails(binding.etSubDomain.getText(), isInternetAvailable())
                }
            }
        }
        // Each composite field holds an inner EFCustomEditText with id etCustom, and the watchers
        // attach to that inner view.
        binding.etUserName.findViewById<EFCustomEditText>(R.id.etCustom).addTextChangedListener(formWatcher)
        binding.etPassword.findViewById<EFCustomEditText>(R.id.etCustom).addTextChangedListener(formWatcher)
        binding.etSubDomain.findViewById<EFCustomEditText>(R.id.etCustom).addTextChangedListener(subDomainWatcher)

        // The subdomain field's right control, the word Help, explains what a subdomain is.
        binding.etSubDomain.findViewById<TextView>(R.id.tvPasswordChange).text = getString(R.string.login_subdomain_help)
        // Reuses the field's tvPasswordChange view as the help link.
        binding.etSubDomain.findViewById<TextView>(R.id.tvPasswordChange).setOnClickListener {
            SubDomainDialog(this).show()
        }
        binding.tvForgotPassword.setOnClickListener {
            launchNewActivity(ForgotPasswordActivity::class.java)
        }
        binding.tvSamlLogin.setOnClickListener {
            val intent = Intent(this, SamlLoginWebViewActivity::class.java)
            // The SAML page opens with the URL the view model currently holds, and its result
            // returns under REQUEST_SAML_LOGIN_SCREEN.
            intent.putExtra(SamlLoginWebViewActivity.KEY_SAML_LOGIN_URL, viewModel.samlLoginUrl)
            startActivityForResult(intent, SamlLoginWebViewActivity.REQUEST_SAML_LOGIN_SCREEN)
        }
        binding.btnLogin.setOnClickListener {
            // The current texts and connectivity go to the view model. The outcome comes back only
            // through loginFlowErrorState.
            viewModel.onLoginClicked(
                binding.etUserName.getText(),
                binding.etSubDomain.getText(),
                binding.etPassword.getText(),
                isInternetAvailable()
            )
        }
    }

    override fun observeViewModel() {
        viewModel.recentUsernameAndSubDomain.observe(this) { (username, subDomain) ->
            binding.etUserName.setText(username)
            binding.etSubDomain.setText(subDomain)
        }

        viewModel.isLoginButtonEnable.observe(this) { isEnabled ->
            binding.btnLogin.isEnabled = isEnabled
            // Red when enabled and blackOpacity when disabled, so the colour follows the enabled
            // state.
            binding.btnLogin.setBackgroundColor(
                ContextCompat.getColor(this, if (isEnabled) R.color.red else R.color.blackOpacity)
            )
        }

        // first: the subdomain has SAML SSO, second: its login form is hidden.
        viewModel.isSamlLoginEnabled.observe(this) { (isSamlSsoEnabled, isHideLoginForm) ->
            binding.tvSamlLogin.visibility = isSamlSsoEnabled.visibleGone()
            // For example, SSO true and hide true gives a hidden form, while SSO false and hide
            // true still shows it, because hiding needs both flags.
            val loginFormVisibility = (!(isSamlSsoEnabled && isHideLoginForm)).visibleGone()
            binding.etUserName.visibility = loginFormVisibility
            binding.etPassword.visibility = loginFormVisibility
            binding.tvForgotPassword.visibility = loginFormVisibility
            binding.layoutLoginButtonContainer.visibility = loginFormVisibility
        }

        viewModel.loginFlowErrorState.observe(this) { loginFlowErrorState ->
            showLoading(loginFlowErrorState is LoginFlowErrorState.Loading)
            when (loginFlowErrorState) {
                is LoginFlowErrorState.Success -> {
                    startActivity(Intent(this, PropertySelectionActivity::class.java))
                    // Finishing here removes the login screen, so Back from property selection
                    // does not return to it.
                    finish()
                }
                is LoginFlowErrorState.SinglePropertyAssigned -> {
                    // With one property the login stays open underneath. Its completion is handled
                    // in onActivityResult.
                    startActivityForResult(
                        PropertyLoadingActivity.getPropertyLoadingActivityIntent(
                            this, loginFlowErrorState.propertyList
                        ),
                        REQUEST_PROPERTY_LOADING_SCREEN
                    )
                }
                is LoginFlowErrorState.RedirectToTutorialScreens -> {
                    // This branch keeps the login screen on the back stack, while the next branch
                    // also finishes it.
                    launchNewActivity(TutorialActivity::class.java)
                }
                is LoginFlowErrorState.CloseCurrentScreenAndRedirectToTutorialScreens -> {
                    launchNewActivity(TutorialActivity::class.java)
                    finish()
                }
                is LoginFlowErrorState.AuthorizationFailed -> {
                    showAlert(getString(R.string.username_or_password_incorrect))
                }
                is LoginFlowErrorState.WrongSubDomain -> {
                    showAlert(getString(R.string.unable_to_load_database_error_message))
                }
                is LoginFlowErrorState.NoInternetAvailable -> {
                    showAlert(getString(R.string.internet_error_message))
                }
                is LoginFlowErrorState.Fail -> {
                    showAlert(loginFlowErrorState.errorMessage)
                }
                is LoginFlowErrorState.Loading, is LoginFlowErrorState.None -> { }
            }
            // Resetting to None keeps LiveData from delivering the same state again to a later
            // observer.
            if (loginFlowErrorState !is LoginFlowErrorState.Loading && loginFlowErrorState !is LoginFlowErrorState.None) {
                viewModel.resetLoginFlowErrorState()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate. The stored username and subdomain arrive later through
        // recentUsernameAndSubDomain.
        viewModel.getRecentlyEnteredUsernameSubDomainIfAvailable()
    }

    override fun onResume() {
        super.onResume()
        // Stores this screen in a field shared across the application.
        EFApplication.currentActivityContext = this
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled SAML page, or one with no data, leads to no login call.
        if (requestCode == SamlLoginWebViewActivity.REQUEST_SAML_LOGIN_SCREEN && resultCode == Activity.RESULT_OK && data != null) {
            // The SAML page hands back the username and a one-time token, which replaces the
            // password in the access token request.
            viewModel.onSamlLoginFlow(
                data.getStringExtra(SamlLoginWebViewActivity.RESULT_SAML_LOGIN_USER_NAME) ?: "",
                viewModel.samlSubDomain,
                viewModel.samlLoginKey,
                data.getStringExtra(SamlLoginWebViewActivity.RESULT_SAML_LOGIN_USER_TOKEN) ?: "",
                isInternetAvailable()
            )
        } else if (requestCode == REQUEST_PROPERTY_LOADING_SCREEN && resultCode == PropertyLoadingActivity.SYNC_COMPLETED) {
            // NEW_TASK combined with CLEAR_TASK starts the dashboard in a fresh task, so the login
            // and loading screens are gone from Back.
            val dashboardIntent = Intent(this, DashboardActivity::class.java)
            dashboardIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
            startActivity(dashboardIntent)
            finish()
        }
    }

    private fun validateFields() {
        // Passes the three current texts for validation. Nothing returned is read here.
        viewModel.areAllFieldsValid(
            binding.etUserName.getText(),
            binding.etSubDomain.getText(),
            binding.etPassword.getText()
        )
    }

    private fun showLoading(isShow: Boolean) {
        // Shows the loader when true and hides it when false.
        circularProgressDialog.showProgressDialog(isShow)
    }

    private fun showAlert(message: String?) {
        // A null or empty message falls back to the generic failure text.
        val alertDialog = CustomNativeAlertDialog(
            this,
            message = if (message.isNullOrEmpty()) getString(R.string.failed) else message
        )
        // The neutral button only closes the dialog and starts nothing else.
        alertDialog.neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener {
            override fun onNeutralButtonClick() {
                alertDialog.dismissDialog()
            }
        }
        alertDialog.showDialog()
    }
}
