/*
 * Shows a screen that cannot be backed out of while the properties passed in the intent finish
 * their first sync. initializeViewBinding reads the list and counts the properties that are
 * already synced. It seeds the view model counter with that number and hands the unsynced
 * properties, sorted by name, to SinglePropertyLoadApi. SinglePropertyLoadApi reports back through
 * PropertySyncObserver callbacks, which update the view model, whose LiveData drives the text, and
 * recompute the progress bar from stored API counts. A "CloseProgressBar" event bus message resets
 * the sync state and returns to the splash screen after an alert.
 */
package com.eldevo.facilities.screens.property_loading

import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import coil.api.load
import coil.transform.RoundedCornersTransformation
import com.eldevo.facilities.R
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.databinding.ActivityPropertyLoadingBinding
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.PropertySyncDao
import com.eldevo.facilities.network.PropertySyncObserver
import com.eldevo.facilities.network.SyncType
import com.eldevo.facilities.screens.base.NewBaseActivity
import com.eldevo.facilities.screens.splash.SplashActivity
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.pixplicity.easyprefs.library.Prefs
import kotlin.math.roundToInt
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PropertyLoadingActivity : NewBaseActivity(), PropertySyncObserver {
    lateinit var binding: ActivityPropertyLoadingBinding

    val viewModel: PropertyLoadingViewModel by viewModels()

    companion object {
        const val PROPERTIES_LIST      = "propertiesList"
        const val SYNC_PROPERTIES      = 1
        const val SYNC_COMPLETED       = 2

        // initializeViewBinding casts this extra to a non-null list, so an intent without
        // PROPERTIES_LIST makes it throw.
        fun getPropertyLoadingActivityIntent(context: Context, propertyList: ArrayList<ModelProperty>) :Intent
        {
            val intent = Intent(context, PropertyLoadingActivity::class.java)
            intent.putParcelableArrayListExtra(PROPERTIES_LIST, propertyList)
            return intent
        }
    }

    override fun initializeViewBinding() {
        binding =  DataBindingUtil.setContentView(this,R.layout.activity_property_loading)

        intent?.run {

            val propertyList = getParcelableArrayListExtra<ModelProperty>(PROPERTIES_LIST) as ArrayList<ModelProperty>

            viewModel.totalProperties = propertyList.size

            val unSynced = PropertyDao.fetchAllInitialUnSyncedProperties()

            // The counter starts at the already-synced count: 6 passed and 4 unsynced gives 2, and
            // each onPropertySyncStarted adds one.
            viewModel.setNumberOfPropertiesSyncing(propertyList.size - unSynced.size)

            // When some properties are already synced, the bar is drawn at once instead of waiting
            // for the first onEachApiParsingCompleted.
            if (propertyList.size != unSynced.size) {
                findOutCountAndSetTheProgressBar()
            }

            // Start the initial sync for the properties not synced yet
            if(unSynced.isNotEmpty()) {

                // Registering before loadProperties lets callbacks from this load reach the
                // activity; onDestroy removes the registration.
                SinglePropertyLoadApi.registerPropertySyncObserver(this@PropertyLoadingActivity)
                SinglePropertyLoadApi.loadProperties(loadingProperties = unSynced.
                    sortedWith(compareBy { it.propertyName }), SyncType.INITIAL)
            }
        }

        binding.ivAppIcon.load(R.mipmap.app_ic) {
            transformations(RoundedCornersTransformation(9f))
        }
    }

    override fun observeViewModel() {

        viewModel.numberOfPropertiesSyncing.observe(this) { property ->
            updatePropertiesSyncing(property)
        }

        viewModel.currentProperty.observe(this) { property ->
            updateCurrentProperty(property.propertyName)
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume runs on every return to the foreground, and EventBus throws if the same
        // subscriber is registered twice.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        SinglePropertyLoadApi.unRegisterPropertySyncObserver(this)
    }

    @Subscribe
    fun onEvent(event: Any) {
        // Only this exact string acts; any other posted event is ignored here.
        if ("CloseProgressBar" == event) {
            // The prefs list is read here before the next line removes it, so the order matters.
            PropertyDao.updateCurrentPropertyInDatabase(getCurrentPropertiesFromPrefs(), false)
            Prefs.remove("CurrentProperties")
            SinglePropertyLoadApi.clearOutEverythingWithCallsAndProperties()

            this@PropertyLoadingActivity.showNativeAlert( this,getString(R.string.internet_error_message),{
                finish()
                val intent = Intent(this@PropertyLoadingActivity, SplashActivity::class.java)
                        .apply {
                    // NEW_TASK with CLEAR_TASK drops the current task, so the splash screen starts
                    // in a fresh one.
                    flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    action = Intent.ACTION_MAIN
                    addCategory(Intent.CATEGORY_LAUNCHER)
                }
                startActivity(intent)

            })
        }
    }

    private fun updatePropertiesSyncing(property: Int) {
        binding.tvPropertiesSyncing.text = String.format( getString(R.string.syncing_properties),
                property,
                viewModel.totalProperties)
    }

    private fun updateCurrentProperty(propertyName : String?) {
        binding.tvCurrentProperty.text = String.format( getString(R.string.loading_items_for),
                propertyName)
    }

    override fun onPropertySyncStarted(property: ModelProperty) {
        super.onPropertySyncStarted(property)
        viewModel.incrementSyncingPropertiesCount(property)
    }

    override fun onEachApiParsingCompleted() {
        super.onEachApiParsingCompleted()
        findOutCountAndSetTheProgressBar()
    }
    override fun afterEveryPropertyCompleted(propertyId: Int) {
        super.afterEveryPropertyCompleted(propertyId)
    }

    override fun allPropertySyncIsCompleted() {
        super.allPropertySyncIsCompleted()
        // The caller gets SYNC_COMPLETED as the result code.
        setResult(SYNC_COMPLETED)
        finish()
    }

    private fun findOutCountAndSetTheProgressBar() {
        /*
         * Each property has 5 APIs total
         */
        val progress = calculateProgress(
            (getCurrentPropertiesFromPrefs().size  * 5).toFloat(),
            PropertySyncDao.totalCompletedPropertiesApiCount().toFloat()
        )

        binding.progressBar.progress = progress
    }

    private fun calculateProgress(totalRequests: Float, completedRequests: Float): Int {
        // With no current properties totalRequests is 0, and the division gives NaN or infinity;
        // roundToInt throws on NaN.
        val percentage = (completedRequests / totalRequests) * 100
        return percentage.roundToInt()

    }

    /**
     * The empty body keeps the back button from leaving while a sync runs.
     */
    override fun onBackPressed() {
        // Nothing on back pressed
    }

    /**
     * A null message is shown as empty text, and the neutral button dismisses the dialog before
     * running onClick.
     */
    private fun showNativeAlert(context: Context, message: String?,onClick: () -> Unit) {
        CustomNativeAlertDialog(context, message = message ?: "")
            .apply {
                neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener { override fun onNeutralButtonClick() {
                    dismissDialog()
                    onClick.invoke()
                }}
                showDialog()
            }
    }
}
