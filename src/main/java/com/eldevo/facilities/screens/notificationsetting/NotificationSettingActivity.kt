/*
 * Runs the notification-settings screen as the view half of a contract with
 * NotificationSettingPresenter, which is built over NotificationSettingsRepositoryImpl. onCreate
 * creates the presenter and then asks it to set up the UI, both radio groups and the scheduled
 * reminder; the presenter drives the screen back through this class's setters. User input goes one
 * way: Save sends the connectivity state to the presenter, and the bottom sheet and checkbox send
 * reminder changes to it. Because presenter and loader are lateinit, every callback checks that
 * they are initialised before using them.
 */
package com.eldevo.facilities.screens.notificationsetting

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.View

import androidx.constraintlayout.widget.Group
import androidx.core.app.NotificationManagerCompat

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.dialogs.EFCircularLoaderDialog
import com.eldevo.facilities.screens.inspection_redesign.base.InspectionBaseActivity
import com.eldevo.facilities.ui.BlurringView
import com.eldevo.facilities.ui.EFBorderedTextView
import com.eldevo.facilities.ui.notification_setting.EFScheduledReminderTimeBottomSheet
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.openNotificationSettings
import kotlinx.android.synthetic.main.activity_notification_setting.*

class NotificationSettingActivity : InspectionBaseActivity(), NotificationSettingContract.View {

    // Assigned at the start of onCreate; a listener that fires before then does nothing, because
    // of isPresenterInitialized.
    private lateinit var  presenter: NotificationSettingContract.Presenter
    // Created in setUpInitialUi, so showProgressDialog must check it, since onDestroy can run
    // before it exists.
    private lateinit var circularProgressDialog: EFCircularLoaderDialog
    override var layoutResourceId: Int = R.layout.activity_notification_setting

    override fun onCreate() {
        // The presenter must be assigned before the calls below, because the listeners and the
        // final time display in setUpInitialUi are skipped while it is uninitialised.
        presenter = NotificationSettingPresenter(this, NotificationSettingsRepositoryImpl())
        presenter.setUpInitialUi()
        presenter.setNewServiceRequestsSelected()
        presenter.setAssignedToSelected()
        presenter.setScheduledReminder()
    }

    override fun onResume() {
        super.onResume()
        // Reset on every resume so the app-wide current context points to this screen while it is
        // in front.
        EFApplication.currentActivityContext = this@NotificationSettingActivity
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hides the loader when the screen is destroyed; if the loader was never created, this
        // does nothing.
        showProgressDialog(false)
    }

    override fun setUpInitialUi() {
        circularProgressDialog = EFCircularLoaderDialog(this, rootLayout, blurringView as BlurringView,
            EFConstants.LoaderType.RED)
        // When notifications are off, the prompt is shown. The toolbar, save button and
        // reminder controls still get their listeners below.
        if (!isNotificationChannelEnabled()) {
            showNotificationSettingDialog(getString(R.string.please_enable_notifications))
        }
        toolBar.setNavigationOnClickListener {
            closeScreen()
        }
        btnSave.setOnClickListener {
            if (isPresenterInitialized()) {
                // Only the result of the connectivity check is sent; the presenter decides what to
                // do when offline.
                presenter.onSave(this.checkInternetConnection())
            }
        }
        tvScheduledReminderTimeSelection.setTextSize(resources.getDimension(R.dimen.s14sp))
        // Shown until a reminder time is known.
        tvScheduledReminderTimeSelection.setTextToView(getString(R.string.select_time))
        val scheduledReminderGroup = findViewById<Group>(R.id.grpScheduledReminder)
        // referencedIds holds every view bound to the constraint Group, including the checkbox
        // itself.
        val scheduledReminderViewIds = scheduledReminderGroup.referencedIds
        for (viewId in scheduledReminderViewIds) {
            // Tapping any other view in the group flips the checkbox, so the whole row acts as one
            // toggle. The checkbox flips itself and reports through its change listener below.
            if (viewId == R.id.chkScheduledReminderSelection) continue
            findViewById<View>(viewId).setOnClickListener {
                // Reads the current state and asks for its opposite, so an unchecked box becomes
                // checked (false gives true).
                val isChecked = chkScheduledReminderSelection.isChecked
                scheduledReminderViewClick(!isChecked)
            }
        }
        // This also fires when setScheduledReminderValue changes the state from code, so a row tap
        // runs scheduledReminderViewClick again with the same value. That second assignment leaves
        // the state unchanged, so it goes no deeper.
        chkScheduledReminderSelection?.setOnCheckedChangeListener { _, isChecked ->
            scheduledReminderViewClick(isChecked)
        }
        tvScheduledReminderTimeSelection.setOnBorderedTextViewClickListener(object :
            EFBorderedTextView.OnBorderedTextViewClickListener {
            override fun onBorderedTextViewClickListener() {
                if (isPresenterInitialized()) {
                    // The sheet opens seeded with the presenter's current reminder time, which may
                    // be null.
                    val eFScheduledReminderTimeBottomSheet = EFScheduledReminderTimeBottomSheet(
                        presenter.getScheduledReminderTime())
                    eFScheduledReminderTimeBottomSheet.setNotificationTimeCompletionListener(object :
                        EFScheduledReminderTimeBottomSheet.NotificationTimeCompletionListener {
                        override fun onSelected(notificationTimeOption: EFScheduledReminderTimeBottomSheet.NotificationTimeOptions) {
                            // The presenter stores the choice first, then the label shows the same
                            // option.
                            presenter.updateSelectedScheduledReminderTime(notificationTimeOption)
                            showScheduledReminderTime(notificationTimeOption)
                        }
                    })
                    eFScheduledReminderTimeBottomSheet.show(supportFragmentManager)
                }
            }
        })
        if (isPresenterInitialized()) {
            // A null time is ignored by showScheduledReminderTime, so the placeholder text stays.
            showScheduledReminderTime(presenter.getScheduledReminderTime())
        }

    }

    override fun setNewSROffSelected(isChecked: Boolean) {
        radioButtonNewSROff.isChecked = isChecked
    }

    override fun setNewSREmergencySelected(isChecked: Boolean) {
        radioButtonNewSREmergencySROnly.isChecked = isChecked
    }

    override fun setNewSRAllSelected(isChecked: Boolean) {
        radioButtonNewSRAllNewSR.isChecked = isChecked
    }

    override fun setAssignedToMeOffSelected(isChecked: Boolean) {
        radioButtonAssignedToMeOff.isChecked = isChecked
    }

    override fun setAssignedToMeEmergencySelected(isChecked: Boolean) {
        radioButtonAssignedToMeEmergency.isChecked = isChecked
    }

    override fun setAssignedToMeAllSelected(isChecked: Boolean) {
        radioButtonAssignedToMeAll.isChecked = isChecked
    }

    override fun getNewSRSelectedOptionThroughItsGroup(): Int {
        // Gives the checked button's index among all the group's children in layout order. With
        // nothing checked the id is -1, the lookup finds no view, and the result is -1.
        return radioNewSRGroup.indexOfChild(radioNewSRGroup.findViewById<View>(radioNewSRGroup.checkedRadioButtonId))
    }

    override fun getAssignedToMeSelectedOptionThroughItsGroup(): Int {
        return radioAssignedToMeGroup.indexOfChild(radioAssignedToMeGroup.findViewById<View>(radioAssignedToMeGroup.checkedRadioButtonId))
    }

    override fun isScheduledReminderSelected(): Boolean {
        return chkScheduledReminderSelection.isChecked
    }

    override fun setScheduledReminderValue(isSelected: Boolean) {
        chkScheduledReminderSelection.isChecked = isSelected
        // The button drawable is swapped with the checked state, so the custom box always matches
        // isChecked.
        chkScheduledReminderSelection.setButtonDrawable(if (isSelected) R.drawable.rectangle_with_checkmark_selected else R.drawable.rectangle_unselected)
    }

    override fun showScheduledRemindMeTimeView(isShow: Boolean) {
        grpScheduledReminderTimeSelection.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun showScheduledReminderTime(scheduledReminderTime: EFScheduledReminderTimeBottomSheet.NotificationTimeOptions?) {
        scheduledReminderTime?.let {
            if (isPresenterInitialized()) {
                // The label shows the option's text after presenter.removeLastWord has processed
                // it.
                tvScheduledReminderTimeSelection.setTextToView(presenter.removeLastWord(it.getNotificationTimeOptionText()))
            }
        }
    }

    override fun closeScreen() {
        finish()
    }

    override fun showProgressDialog(isShow: Boolean) {
        if (isProgressDialogInitialized()) {
            circularProgressDialog.showProgressDialog(isShow)
        }
    }

    // A null message shows nothing. When isCloseScreen is true, the screen finishes only after the
    // user dismisses the dialog.
    override fun showErrorMessageDialog(message: String?, isCloseScreen: Boolean) {
        message?.let {
            val ohSnapDialog = CustomNativeAlertDialog(
                this@NotificationSettingActivity,
                message = message
            )
            ohSnapDialog.neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener {
                override fun onNeutralButtonClick() {
                    ohSnapDialog.dismissDialog()
                    if (isCloseScreen) {
                        finish()
                    }
                }
            }
            ohSnapDialog.showDialog()
        }
    }

    // The positive button dismisses the dialog and opens the system notification settings for this
    // app; the negative button only dismisses it.
    private fun showNotificationSettingDialog(message: String) {
        val ohSnapDialog = CustomNativeAlertDialog(
            this@NotificationSettingActivity,
            message = message,
            positiveButtonTitle = getString(R.string.settings),
            negativeButtonTitle = getString(R.string.cancel)
        )
        ohSnapDialog.positiveNegativeBtnListener = object : CustomNativeAlertDialog.PositiveNegativeButtonClickListener {
            override fun onPositiveButtonClick() {
                ohSnapDialog.dismissDialog()
                openNotificationSettings(this@NotificationSettingActivity)
            }

            override fun onNegativeButtonClick() {
                ohSnapDialog.dismissDialog()
            }
        }
        ohSnapDialog.showDialog()
    }


    // On Oreo and later, the result is false if app notifications are off, the push channel id is
    // empty, or that channel's importance is NONE. Below Oreo, only the app-wide switch counts.
    private fun isNotificationChannelEnabled(): Boolean {
        var isEnable = true
        // Check Android Oreo for notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The empty-id check comes before the lookup, so getNotificationChannel is only called
            // with a non-empty id.
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled() || TextUtils.isEmpty(
                    EFApplication.pushNotificationChannel.id)) {
                isEnable = false
            } else {
                val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val channel: NotificationChannel =
                    notificationManager.getNotificationChannel(EFApplication.pushNotificationChannel.id)
                if (channel.importance == NotificationManager.IMPORTANCE_NONE) {
                    isEnable = false
                }
            }
        } else {
            isEnable = NotificationManagerCompat.from(this).areNotificationsEnabled()
        }
        return isEnable
    }

    // The order matters: the checkbox is set first, the time is reset if the box is now checked,
    // then the time row is shown or hidden, then the label shows the presenter's time.
    private fun scheduledReminderViewClick(isCheck: Boolean) {
        if (isPresenterInitialized()) {
            setScheduledReminderValue(isCheck)
            // Switching the reminder on resets the time to the presenter's default, ten minutes
            // before, which is then shown.
            if (isScheduledReminderSelected()) {
                presenter.updateSelectedScheduledReminderTime(null)
            }
            // Unchecking hides the time row but keeps the presenter's stored time, so the label
            // still shows it.
            showScheduledRemindMeTimeView(isCheck)
            showScheduledReminderTime(presenter.getScheduledReminderTime())
        }
    }

    private fun isPresenterInitialized(): Boolean {
        // Kotlin's isInitialized check on the lateinit property; reading presenter without it
        // would throw before onCreate assigns it.
        return this::presenter.isInitialized
    }

    private fun isProgressDialogInitialized(): Boolean {
        // Same guard for the loader, which exists only after setUpInitialUi has run.
        return this::circularProgressDialog.isInitialized
    }
}
