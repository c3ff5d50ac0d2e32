/*
 * Shows a bottom-sheet settings dialog that opens the language, notification and
 * property-selection screens and handles logout. It inflates its layout under its own theme and
 * forces the sheet fully expanded once shown. onViewCreated then wires the click handlers and sets
 * each option's visibility and opacity from locale, property, connectivity and sync state read at
 * that moment. While attached, the fragment is registered as a property-sync observer, and
 * completion of all property sync re-evaluates the property-selection option against the
 * background work-order sync status.
 */
package com.eldevo.facilities.ui.bottomsheet

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.Group
import com.eldevo.facilities.R
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.commonapis.backgroundsync.BackgroundSyncStatus
import com.eldevo.facilities.commonapis.backgroundsync.WorkOrderBackgroundSync
import com.eldevo.facilities.extensions.isEverythingCompleted
import com.eldevo.facilities.extensions.setOpacity
import com.eldevo.facilities.models.CompanyLocaleDao
import com.eldevo.facilities.models.appSupportedLocales
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.network.ApiCallHolder
import com.eldevo.facilities.network.PropertySyncObserver
import com.eldevo.facilities.screens.before_logout.BeforeLogoutActivity
import com.eldevo.facilities.screens.language.SelectLanguageActivity
import com.eldevo.facilities.screens.notificationsetting.NotificationSettingActivity
import com.eldevo.facilities.screens.propertyselection.PropertySelectionActivity
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.cancelNotification
import com.eldevo.facilities.utils.capitalizeEachWordsFirstLetter
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.clearAllDataOnLogOut
import com.eldevo.facilities.utils.setAllOnClickListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class EFSettingsBottomSheetPart : BottomSheetDialogFragment(), PropertySyncObserver {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle takes effect only if called before the dialog is created, which is why it runs
        // here rather than in onCreateDialog or later.
        setStyle(STYLE_NORMAL, R.style.SettingsBottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Cloning the inflater with a ContextThemeWrapper makes the inflated views resolve
        // attributes from AppBaseTheme1 instead of the dialog's theme.
        return inflater
            .cloneInContext(ContextThemeWrapper(activity, R.style.AppBaseTheme1))
            .inflate(R.layout.bottom_sheet_settings_special, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The design_bottom_sheet container can only be looked up once the dialog is showing, so
        // expansion is applied in the show listener. The cast assumes that container is a
        // FrameLayout.
        dialog.setOnShowListener {
            val parentLayout = dialog.findViewById<View>(R.id.design_bottom_sheet)
            BottomSheetBehavior.from(parentLayout as FrameLayout).apply {
                setState(BottomSheetBehavior.STATE_EXPANDED)
                // With hiding disabled, dragging down cannot collapse the sheet out of view,
                // though isCancelable still lets an outside tap dismiss it.
                isHideable = false
            }
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true
        val tvLogout: EFTextView = requireView().findViewById(R.id.tvLogout)
        tvLogout.text = capitalizeEachWordsFirstLetter(getString(R.string.logout), " ")

        requireView().findViewById<Group>(R.id.groupLanguage).setAllOnClickListener {
            activity?.let {
                it.startActivity(Intent(it, SelectLanguageActivity::class.java))
                it.overridePendingTransition(R.anim.anim_in, R.anim.anim_out)
                dismiss()
            }
        }
        requireView().findViewById<Group>(R.id.groupNotifications).setAllOnClickListener {
            activity?.let {
                it.startActivity(Intent(it, NotificationSettingActivity::class.java))
                dismiss()
            }
        }
        requireView().findViewById<Group>(R.id.groupPropertySelection).setAllOnClickListener {
            activity?.let {
                // When this check fails, the tap does nothing and the sheet stays open, so the
                // option is reachable only online after initial property sync has fully completed.
                if (isInternetAvailableAndPropertySyncCompleted()) {
                    startActivity(Intent(it, PropertySelectionActivity::class.java))
                    dismiss()
                }
            }
        }
        tvLogout.setOnClickListener {
            // Counts locally changed records not yet synced, and a null list counts as zero. For
            // example, 2 inspections, no parent work-order list and 1 subtask give 3.
            val pendingInspections =
                InspectionDao.fetchNativelyUpdatedInspectionsCountFor(true) + (WorkOrderDao.fetchNativeUpdatedParentWorkOrdersFor(true, true)?.count()
                    ?: 0) + (WorkOrderDao.fetchNativeUpdatedSubTaskWOList()?.count() ?: 0)
            // Any pending change routes the user to BeforeLogoutActivity instead of wiping data.
            // With none, the code cancels the notification with id 104, clears stored data and
            // disposes outstanding API calls.
            if (pendingInspections > 0) {
                val intent = Intent(activity, BeforeLogoutActivity::class.java)
                activity?.startActivity(intent)
            } else {
                activity?.cancelNotification(104)
                context.clearAllDataOnLogOut()
                ApiCallHolder.disposeAndClearApiCalls()
            }
            // The sheet is dismissed on both branches.
            dismiss()
        }
        // If the fragment has no activity, the language group keeps the visibility set in the
        // layout.
        activity?.let { fragmentActivity ->
            // Language selection is offered only for supported, non-English company locales
            val isLanguageVisible = CompanyLocaleDao.fetchAllCompanyLocales()
                .filter { companyLocale ->
                    appSupportedLocales.contains(companyLocale.localeCode)
                            && companyLocale.localeCode != "en"
                            && companyLocale.localeCode != "en_US"
                }.isNotEmpty()
                    && !SinglePropertyLoadApi.isInitialSyncLoadingInProgress()
            // For example, company locales "en" and "fr", with "fr" in appSupportedLocales and no
            // initial sync running, make the group visible.
            requireView().findViewById<Group>(R.id.groupLanguage).visibility =
                if (isLanguageVisible) View.VISIBLE else View.GONE
            if (isLanguageVisible) {
                // Only the opacity reflects connectivity; the language click handler above does
                // not check it.
                requireView().findViewById<Group>(R.id.groupLanguage).setOpacity(
                    view,
                    fragmentActivity.checkInternetConnection()
                )
            }
        }
        requireView().findViewById<Group>(R.id.groupNotifications).setOpacity(
            view,
            context?.checkInternetConnection() == true
        )

        // Property selection is offered only when more than one property exists; with zero or one,
        // the group is hidden.
        if (PropertyDao.fetchAllPropertiesCount() > 1) {
            requireView().findViewById<Group>(R.id.groupPropertySelection)
                .setOpacity(
                    view,
                    isInternetAvailableAndPropertySyncCompleted()
                            && WorkOrderBackgroundSync.backgroundSyncStatus != BackgroundSyncStatus.RUNNING
                )

            // With no selected properties, the label keeps its layout text. Otherwise the count is
            // formatted into the string, for example 3.
            PropertyDao.fetchSelectedPropertiesCount().let { selectedPropertyCount ->
                if (selectedPropertyCount > 0) {
                    val tvPropertySelection: EFTextView = requireView().findViewById(R.id.tvPropertySelection)
                    val str = resources.getString(R.string.select_properties_unknown)
                    tvPropertySelection.text = String.format(str, selectedPropertyCount)
                }
            }
        } else {
            requireView().findViewById<Group>(R.id.groupPropertySelection)
                .visibility = View.GONE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registration is paired with onDetach so the observer is only held while the fragment is
        // attached.
        SinglePropertyLoadApi.registerPropertySyncObserver(this)
    }

    override fun onDetach() {
        super.onDetach()
        SinglePropertyLoadApi.unRegisterPropertySyncObserver(this)
    }

    override fun allPropertySyncIsCompleted() {
        super.allPropertySyncIsCompleted()
        // Unlike the check in onViewCreated, the opacity here depends only on whether background
        // work-order sync is running.
        requireView().findViewById<Group>(R.id.groupPropertySelection).setOpacity(
            view,
            WorkOrderBackgroundSync.backgroundSyncStatus != BackgroundSyncStatus.RUNNING
        )
    }

    /**
     * All three conditions are re-read on every call, so the click handler and the initial opacity
     * each see the current state.
     */
    private fun isInternetAvailableAndPropertySyncCompleted() =
        activity?.checkInternetConnection() == true
                && !SinglePropertyLoadApi.isInitialSyncLoadingInProgress()
                && PropertyDao.fetchAllInitialUnSyncedProperties().isEverythingCompleted()

}
