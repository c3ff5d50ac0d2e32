/*
 * Shows a list of properties the user can select, passes the chosen ones to a loading screen, and
 * opens the dashboard once that screen reports success. The presenter is built in onCreate and
 * drives the screen through the contract's View methods. The activity sends save clicks and
 * push-notification selections back to the presenter. The adapter exists only after
 * setPropertyToList has run. EventBus events are received between onStart and onDestroy, and they
 * reset selections or show alerts after API errors.
 */
package com.eldevo.facilities.screens.propertyselection

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.PropertySelectionAdapter
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.models.ModelEventMessage
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.screens.BaseActivity
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.property_loading.PropertyLoadingActivity
import com.eldevo.facilities.utils.cancelNotification
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.clearAllDataOnLogOut
import com.eldevo.facilities.utils.getPushNotificationData
import kotlinx.android.synthetic.main.activity_property_selection.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.sql.SQLException
import java.util.Locale

class PropertySelectionActivity : BaseActivity(), PropertySelectionContract.View {
    /**
     * Assigned in onCreate, so any contract call that reaches the presenter before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: PropertySelectionContract.Presenter
    /**
     * Assigned only in setPropertyToList. refreshProperties checks isInitialized first, but
     * refreshList does not, so refreshList must not run before a list is set.
     */
    lateinit var adapter: PropertySelectionAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_property_selection)
        presenter = PropertySelectionPresenter(this)

        recyclerViewPropertyList!!.layoutManager = LinearLayoutManager(this)
        txtLeftTextAndIcon!!.setOnClickListener { closeScreen() }
        tvRightText!!.setOnClickListener { clearAllDataAndBadgeCount() }
        btnSave!!.setOnClickListener {
            // The presenter is reached only when checkInternetConnection returns true. When it
            // returns false, the save click just shows the offline alert.
            if (this.checkInternetConnection()) {
                presenter.onSaveClick()
            } else {
                showNativeAlert(getString(R.string.internet_error_message))
            }
        }
        // Runs only on creation. The pushed property gets selected only if setPropertyToList has
        // already run by now, because refreshProperties skips everything while the adapter is
        // unset.
        onPushRedirectUserToOverViewScreen(intent)
    }

    override fun onStart() {
        super.onStart()
        // onStop does not unregister, so onStart may run again while still registered. EventBus
        // throws if the same subscriber registers twice, so the check prevents that.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Marks the given property as selected, once the adapter has been set.
     *
     * @param propertyId id of the property to select
     */
    fun refreshProperties(propertyId: Int) {
        if (this::adapter.isInitialized) {
            presenter.addPropertyAsSelectedInList(propertyId)
            // The list is redrawn first, then the adapter checks whether the save button should be
            // enabled for the new selection.
            adapter.notifyDataSetChanged()
            adapter.validateSavePropertyButton()
        }
    }

    override fun onResume() {
        super.onResume()
        EFApplication.currentActivityContext = this /*this line is use to set context in EFApplication for showing dialog alert*/
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here matches the register call in onStart and stops events from reaching a
        // destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun closeScreen() {
        finish()
    }

    /**
     * If the screen is opened from a push notification, selects the property it refers to.
     */
    private fun onPushRedirectUserToOverViewScreen(intent: Intent) {
        val modelPushNotification = intent.getPushNotificationData()
        if (modelPushNotification != null) {
            if (modelPushNotification.notificationDetail != null) {
                refreshProperties(modelPushNotification.notificationDetail!!.propertyId)
            }
        }
    }

    override fun onBackPressed() {
        // Back is ignored while the left header icon is hidden. hideHeaderLeftIcon makes it
        // INVISIBLE, so after that call the user cannot back out of this screen.
        if (txtLeftTextAndIcon!!.visibility == View.VISIBLE) {
            closeScreen()
        }
    }

    /**
     * method is used to set Property category to view from presenter
     *
     * @param properties PropertyModel
     */
    override fun setPropertyToList(properties: List<ModelProperty>, presenter: PropertySelectionContract.Presenter) {
        // The count is reset on the presenter that was passed in, before the new adapter is built
        // with that same presenter.
        presenter.selectedPropertiesCount = 0
        adapter = PropertySelectionAdapter(this, properties, presenter)
        recyclerViewPropertyList!!.adapter = adapter
    }

    @Subscribe
    @Throws(SQLException::class)
    fun onEvent(eventType: Any) {
        // Events arrive untyped. Only non-empty Strings and ModelEventMessage are handled, and
        // everything else is ignored. "CloseProgressBarWithSuccess" is accepted but does nothing.
        if (eventType is String) {
            val modelEventMessage = eventType
            if (modelEventMessage.isNotEmpty()) {
                if (modelEventMessage == "CloseProgressBarWithSuccess") {
                } else if (modelEventMessage == "CloseProgressBar") {
                    presenter.disableSelectedPropertiesAfterAPIError()
                    // Selections are reset first. The offline alert appears only if the connection
                    // is still down when this event arrives.
                    if (!this.checkInternetConnection()) showNativeAlert(getString(R.string.internet_error_message))
                }
            }
        } else if (eventType is ModelEventMessage) {
            val modelEventMessage = eventType
            // Either of these two titles leads to the error alert and a list refresh. Any other
            // title is ignored.
            if (modelEventMessage.eventTitle == "user_does_not_have_permission_to_properties" ||
                    modelEventMessage.eventTitle == "You are not authorized to perform this action.") {
                showErrorScreen(modelEventMessage.eventMessage)
                // Redraws the list after the presenter has reset the selected properties. This
                // needs the adapter to be set already.
                refreshList()
            }
        }
    }

    /**
     * method is used to show Error screen
     *
     * @param message
     * @throws SQLException
     */
    @Throws(SQLException::class)
    override fun showErrorScreen(message: String) {
        showNativeAlert(message)
        presenter.disableSelectedPropertiesAfterAPIError()
    }

    /**
     * method is used to enable and disable button
     *
     * @param isEnable Boolean
     */
    override fun enableSavePropertiesButton(isEnable: Boolean) {
        // Enabled and clickable are always set together, along with colours that show the current
        // state.
        if (isEnable) {
            btnSave!!.setBackgroundColor(ContextCompat.getColor(this, R.color.red))
            btnSave!!.setTextColor(ContextCompat.getColor(this, R.color.white))
            btnSave!!.isEnabled = true
            btnSave!!.isClickable = true
        } else {
            btnSave!!.setBackgroundColor(ContextCompat.getColor(this, R.color.blackOpacity))
            btnSave!!.setTextColor(ContextCompat.getColor(this, R.color.dark_gray))
            btnSave!!.isEnabled = false
            btnSave!!.isClickable = false
        }
    }

    override fun refreshList() {
        adapter.notifyDataSetChanged()
    }

    override fun showLogOutView(isVisible: Boolean) {
        if (isVisible) {
            tvRightText!!.visibility = View.VISIBLE
        } else {
            tvRightText!!.visibility = View.GONE
        }
    }

    override fun hideHeaderLeftIcon() {
        txtLeftTextAndIcon!!.visibility = View.INVISIBLE
    }

    /**
     * Method is for set the save button text according to selected property
     *
     * @param selectedPropertyCount number of selected properties
     */
    override fun setSaveButtonText(selectedPropertyCount: Int) {
        var buttonText: String
        // Example: a count of 0 gives no_properties_selected, 1 gives show + " 1 " + property, and
        // 3 gives show + " 3 " + properties. A negative count falls back to
        // no_properties_selected.
        buttonText = if (selectedPropertyCount == 0) {
            resources.getString(R.string.no_properties_selected)
        } else if (selectedPropertyCount == 1) {
            (resources.getString(R.string.show) + " "
                    + selectedPropertyCount + " "
                    + resources.getString(R.string.property))
        } else if (selectedPropertyCount > 1) {
            (resources.getString(R.string.show) + " "
                    + selectedPropertyCount + " "
                    + resources.getString(R.string.properties))
        } else {
            resources.getString(R.string.no_properties_selected)
        }
        // Uses the default locale, so casing follows the device language.
        btnSave!!.text = buttonText.uppercase(Locale.getDefault())
    }

    override fun clearAllDataAndBadgeCount() {
        /* 104 is the badge notification id */
        this.cancelNotification(104)
        this.clearAllDataOnLogOut()
    }

    /**
     * method is used to show native alert dialog
     *
     * @param message String
     */
    override fun showNativeAlert(message: String) {
        // Uses the context stored in onResume rather than this. An alert raised before this
        // screen's first onResume therefore appears on whichever activity set that context last.
        val dialog = CustomNativeAlertDialog(EFApplication.currentActivityContext, message = message)
        dialog.neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener {
            override fun onNeutralButtonClick() {
                // The neutral button's only job is to close the dialog.
                dialog.dismissDialog()
            }
        }
        dialog.showDialog()
    }

    override fun cancelBadgeNotification() {
        /* 104 is the badge notification id */
        this.cancelNotification(104)
    }

    override fun onReadyToLoadProperties(selectedProperties: ArrayList<ModelProperty>) {
        // Sends request code 1, but onActivityResult checks only resultCode, so any child activity
        // returning 2 leads to the dashboard.
        startActivityForResult(
            PropertyLoadingActivity.getPropertyLoadingActivityIntent(this, selectedProperties),
            1
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        /* result code 2: properties were loaded successfully */
        if (resultCode == 2) {
            val dashboardIntent = Intent(this, DashboardActivity::class.java)
            // Clearing the task makes the dashboard the new root, so Back cannot return to
            // property selection.
            dashboardIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
            startActivity(dashboardIntent)
            // Set right after startActivity, so the custom animation replaces the default
            // transition. finish then removes this screen.
            overridePendingTransition(R.anim.anim_in, R.anim.anim_out)
            finish()
        }
    }
}
