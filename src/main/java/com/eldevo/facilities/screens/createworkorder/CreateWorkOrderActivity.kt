package com.eldevo.facilities.screens.createworkorder

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.dialogs.EFCircularLoaderDialog
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.network.PropertySyncObserver
import com.eldevo.facilities.screens.BaseActivity
import com.eldevo.facilities.screens.createworkorder.createworkorderproblem.CreateWorkOrderProblemFragment
import com.eldevo.facilities.screens.createworkorder.general.CreateWOGeneralFragment
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverViewActivity
import com.eldevo.facilities.ui.BlurringView
import com.eldevo.facilities.utils.AnalyticsUtils
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.EFEventActions
import com.eldevo.facilities.utils.EFEventCategories
import com.eldevo.facilities.utils.EFEventName
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.closeKeyBoard
import kotlinx.android.synthetic.main.activity_create_work_order.*

/**
 * This Activity class is used to display the UI for create work order. This Activity
 * Is a wrapper class of general and problem fragment and these two fragment written here to show
 * tab UI. For performing UI related task I am delegating the work to presenter class.
 */

class CreateWorkOrderActivity : BaseActivity(), CreateWorkOrderContract.View,
    PropertySyncObserver {

    //  Variables...
    private lateinit var generalFragment: CreateWOGeneralFragment
    lateinit var problemFragment: CreateWorkOrderProblemFragment
    lateinit var circularProgressDialog: EFCircularLoaderDialog

    /**
     * This is the initial method of activity. Initializing the presenter ,fragment object,
     * click listeners, adding the fragments etc.
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_work_order)
        generalFragment = CreateWOGeneralFragment.getInstance()
        problemFragment = CreateWorkOrderProblemFragment.getInstance()
        // Created before the fragments are added; the add transactions commit asynchronously, so
        // the presenter already exists when the fragments start.
        presenter = CreateWorkOrderPresenter(this, CreateWorkOrderRepositoryImpl())
        // Both fragments go into the same container. Problem is added last, so it is on top until
        // a tab selection shows one fragment and hides the other.
        if (savedInstanceState == null) {
            setFragment(generalFragment)
            setFragment(problemFragment)
        } else {
            // Fragments restored by the fragment manager are reused rather than added again.
            generalFragment = supportFragmentManager.fragments
                .filterIsInstance<CreateWOGeneralFragment>().firstOrNull()
                ?: generalFragment.also { setFragment(it) }
            problemFragment = supportFragmentManager.fragments
                .filterIsInstance<CreateWorkOrderProblemFragment>().firstOrNull()
                ?: problemFragment.also { setFragment(it) }
        }
        // Needs rootLayout and blurringView, so it must come after setContentView.
        circularProgressDialog =
            EFCircularLoaderDialog(this, rootLayout, blurringView as BlurringView, EFConstants.LoaderType.RED)
        linearGeneral.setOnClickListener {
            presenter.onGeneralTabClick()
        }

        linearProblem.setOnClickListener {
            presenter.onProblemTabClick()
        }
        btnCreate.setOnClickListener {
            // When online the order is sent to the server; when offline it is saved to the local
            // database instead.
            if (this.checkInternetConnection()) {
                presenter.sendWorkOrderToServer()
            } else {
                presenter.saveWorkOrderToDatabase()
            }
        }

        toolBar.setNavigationOnClickListener {
            showAlertDialogToDeleteAllData()
        }

        btnNext.setOnClickListener {
            presenter.onProblemTabClick()
        }
        // Paired with the unregister call in onDestroy, so a destroyed activity gets no further
        // sync callbacks.
        SinglePropertyLoadApi.registerPropertySyncObserver(this)
    }

    override fun onResume() {
        super.onResume()
        // showMessageDialog reads its string resource through this context, so it must point at
        // the visible activity.
        EFApplication.currentActivityContext = this
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Fragments get this activity back before super runs, so they hold a current reference
        // when super dispatches the result to them.
        if (::generalFragment.isInitialized) {
            generalFragment.reInitActivity(this)
        }
        if (::problemFragment.isInitialized) {
            problemFragment.reInitActivity(this)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Hides the loader so it does not stay shown over a window that is going away.
        showLoadingDialog(false)
        SinglePropertyLoadApi.unRegisterPropertySyncObserver(this)
    }

    fun showUnitView(isShow: Boolean) {
        generalFragment.showUnitView(isShow)
    }

    fun showPropertyView(isShow: Boolean) {
        generalFragment.showPropertyView(isShow)
    }

    fun showAssignToUserView(isShow: Boolean) {
        generalFragment.showAssignToUserView(isShow)
    }


    fun clearSelectedProperty() {
        generalFragment.setWorkOrderTypeSelectionToDefaultNone()
        generalFragment.presenterRef().clearOldPropertySelectedDetails()
    }

    override fun showCreateWorkOrderButton(isShow: Boolean) {
        btnCreate.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun showNextButton(isShow: Boolean) {
        btnNext.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun setNextButtonEnable(isEnable: Boolean) {
        // Enabled uses red and disabled uses blackOpacity; the same colour rule applies to
        // btnCreate in validate.
        if (isEnable) {
            btnNext.setBackgroundColor(ContextCompat.getColor(this, R.color.red))
            btnNext.isEnabled = true
            btnNext.isClickable = true
        } else {
            btnNext.setBackgroundColor(ContextCompat.getColor(this, R.color.blackOpacity))
            btnNext.isEnabled = false
            btnNext.isClickable = false
        }
    }

    /**
     * When user navigates to 'Generals ' Tab from the 'Problem ' tab
     * this method is invoked
     */

    override fun selectGeneralTab() {
        selectTabView(linearGeneral, linearProblem)
        showFragment(generalFragment, problemFragment)
        selectTabTextView(tvGeneralText, tvProblemText)
        // closeKeyBoard needs a window token, and the token is null while the tab view is not
        // attached.
        if (linearGeneral != null && linearGeneral.windowToken != null)
            this.closeKeyBoard(linearGeneral.windowToken)
    }

    /**
     * When user navigates to 'Problem ' Tab from the 'General ' tab
     * this method is invoked
     */

    override fun selectProblemTab() {
        selectTabView(linearProblem, linearGeneral)
        showFragment(problemFragment, generalFragment)
        selectTabTextView(tvProblemText, tvGeneralText)
        if (linearProblem != null && linearProblem.windowToken != null)
            this.closeKeyBoard(linearProblem.windowToken)
    }

    /**
     * Method used to add a fragment to the fragment container
     */

    private fun setFragment(fragment: Fragment) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.fragmentContainer, fragment)
        fragmentTransaction.commit()
    }

    /**
     * This method is used for default alert dialog which ll show the string msg parameter
     */

    override fun showMessageDialog(message: String, maintenanceRequestId: Int) {
        if (this.checkInternetConnection()) {
            // The analytics event is logged only when online and only when the message is exactly
            // the "service request created" text. Any other message skips it.
            if (EFApplication.currentActivityContext.getString(R.string.service_request_created) == message) {
                AnalyticsUtils.addAnalyticsEvent(
                    EFEventName.SR_Created.event,
                    AnalyticsUtils.logWorkOrderEventParams(
                        EFEventCategories.WORK_ORDER_TAB.category,
                        EFEventActions.Complete_Work_Order.action,
                        maintenanceRequestId
                    )
                )
            }
        }
        val dialog = CustomNativeAlertDialog(
            this, message = message, positiveButtonTitle = getString(R.string.done),
            negativeButtonTitle = getString(R.string.view)
        )
        dialog.positiveNegativeBtnListener = object :
            CustomNativeAlertDialog.PositiveNegativeButtonClickListener {
            override fun onPositiveButtonClick() {
                dialog.dismissDialog()
                finish()
            }

            override fun onNegativeButtonClick() {
                dialog.dismissDialog()
                // Opens the overview for the new request, and the flag asks that screen to show
                // its alert. finish() follows, so Back does not return to the filled form.
                val intent = Intent(EFApplication.instance, WorkOrderOverViewActivity::class.java)
                intent.putExtra("maintenanceRequestId", maintenanceRequestId)
                intent.putExtra("SHOW_ALERT_DIALOG", true)
                startActivity(intent)
                finish()
            }
        }
        dialog.showDialog()
    }

    /**
     * This is the utility method used for changing the selected and unselected view
     * in tab ui. This method takes the two view params:
     * the selected view gets the white background and the unselected view the gray one
     */

    private fun selectTabView(selectedTabView: View, unSelectedTabView: View) {
        selectedTabView.setBackgroundColor(ContextCompat.getColor(this, R.color.white_3))
        unSelectedTabView.setBackgroundColor(ContextCompat.getColor(this, R.color.fair_gray))
    }

    /**
     * This is the utility method used for changing the selected and unselected textview color
     * in tab ui. This method takes the two textview params
     */

    private fun selectTabTextView(selectedTabView: TextView, unselectedTabView: TextView) {
        selectedTabView.setTextColor(ContextCompat.getColor(this, R.color.black))
        unselectedTabView.setTextColor(ContextCompat.getColor(this, R.color.dark_gray))
    }

    /**
     * Method used to show and hide fragment
     */

    private fun showFragment(fragmentShow: Fragment, fragmentHide: Fragment) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Show and hide share one transaction, so the two fragments switch together.
        fragmentTransaction.show(fragmentShow)
        fragmentTransaction.hide(fragmentHide)
        fragmentTransaction.commit()
    }

    /**
     * Very common Method used to handle the visibility of the circular progress dialog.
     */

    override fun showLoadingDialog(isLoading: Boolean) {
        circularProgressDialog.showProgressDialog(isLoading)
    }


    /**
     * This is an interface method. It gets called to enable or disable the create button
     * by combining both fragments validation fields.
     */

    override fun validate() {
        if (generalFragment.presenterRef().validateGeneralTabFields()) {
            // Create is enabled only when both tabs validate. If the problem fragment has no
            // presenter yet, the safe call yields null and Create stays disabled.
            if (problemFragment.presenter?.validateProblemTab() == true) {
                btnCreate.setBackgroundColor(ContextCompat.getColor(this, R.color.red))
                btnCreate.isEnabled = true
                btnCreate.isClickable = true
            } else {
                btnCreate.setBackgroundColor(ContextCompat.getColor(this, R.color.blackOpacity))
                btnCreate.isEnabled = false
                btnCreate.isClickable = false
            }
        } else {
            btnCreate.setBackgroundColor(ContextCompat.getColor(this, R.color.blackOpacity))
            btnCreate.isEnabled = false
            btnCreate.isClickable = false
        }
    }

    // Shared by the toolbar navigation and by Back, so leaving the screen always asks before
    // discarding the form.
    override fun showAlertDialogToDeleteAllData() {
        val msgStr = getString(R.string.delete_create_work_order_data)
        val dialog = CustomNativeAlertDialog(
            this, message = msgStr
        )

        dialog.positiveNegativeBtnListener = object :
            CustomNativeAlertDialog.PositiveNegativeButtonClickListener {
            override fun onPositiveButtonClick() {
                // Attachments added on the device are deleted before finish(), so a discarded
                // order leaves no files behind.
                presenter.deleteNativelyAddedAttachmentFromDevice()
                dialog.dismissDialog()
                finish()
            }

            override fun onNegativeButtonClick() {
                dialog.dismissDialog()
            }
        }
        dialog.showDialog()
    }

    override fun onBackPressed() {
        showAlertDialogToDeleteAllData()
    }

    override fun getWorkOrder(): ModelWorkOrder {
        return presenter.getWorkOrder()
    }

    override fun showErrorMessageDialog(message: String) {
        val dialog = CustomNativeAlertDialog(
            this,
            message = message
        )
        dialog.neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener {
            override fun onNeutralButtonClick() {
                dialog.dismissDialog()
            }
        }
        dialog.showDialog()

    }

    override fun onOnePropertyCompleted() {
        super.onOnePropertyCompleted()
        // A property sync can finish while the create request is still running. The loader stays
        // visible until that request ends.
        if (!presenter.isCreateWorkOrderApiInProgress()) {
            showLoadingDialog(false)
        }

    }


    //  Constants..
    companion object{
        /**
         * Lives in the companion object, so every instance of this activity shares one presenter;
         * each onCreate replaces it, and the latest instance wins.
         */
        lateinit var presenter: CreateWorkOrderContract.Presenter
    }

}
