/*
 * Screen shown before logout that waits for background sync to finish. When online, it registers
 * with BackgroundSync and shows "completed of total" plus a percentage progress bar. When offline,
 * it shows a connect-to-Wi-Fi message, hides the counter and bar, and never registers. Sync
 * callbacks are forwarded to the ViewModel on the UI thread, and LiveData observers redraw the
 * text and bar. On sync completion, it cancels a notification, clears local data and disposes
 * pending API calls; the toolbar and close button just finish the screen.
 */
package com.eldevo.facilities.screens.before_logout

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.commonapis.backgroundsync.BackgroundSync
import com.eldevo.facilities.commonapis.backgroundsync.BackgroundSyncObserver
import com.eldevo.facilities.databinding.ActivityBeforeLogoutBinding
import com.eldevo.facilities.network.ApiCallHolder
import com.eldevo.facilities.screens.base.NewBaseActivity
import com.eldevo.facilities.utils.cancelNotification
import com.eldevo.facilities.utils.clearAllDataOnLogOut
import dagger.hilt.android.AndroidEntryPoint
import kotlin.math.roundToInt

@AndroidEntryPoint
class BeforeLogoutActivity : NewBaseActivity(), BackgroundSyncObserver {

    private lateinit var binding: ActivityBeforeLogoutBinding

    /**
     * Scoped to this activity, so the counts survive configuration changes while the sync keeps
     * reporting.
     */
    private val viewModel: BeforeLogoutViewModel by viewModels()

    override fun initializeViewBinding() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_before_logout)
        binding.toolBar.setNavigationOnClickListener { finish() }
        binding.btnClose.setOnClickListener { finish() }
    }

    override fun observeViewModel() {
        // Both observers read both LiveData values instead of the emitted one, so the text always
        // pairs the latest completed count with the latest total. For example, 3 of 8 gives 3/8 ×
        // 100 = 37.5, which rounds to 38.
        viewModel.completedUnSyncItemsCount.observe(this, Observer<Int> {
            val completedCount = viewModel.completedUnSyncItemsCount.value ?: 0
            val totalCount = viewModel.totalUnSyncItemsCount.value ?: 0
            binding.tvSyncCount.text =
                String.format(getString(R.string.unknown_items_synced), completedCount, totalCount)

            // A zero total would give 0/0 = NaN, and roundToInt throws on NaN, so the bar is set
            // to 0 instead.
            if (totalCount <= 0) binding.progressBar.progress = 0
            else binding.progressBar.progress =
                ((completedCount.toFloat() / totalCount.toFloat()) * 100).roundToInt()

        })
        // The total can arrive after the completed count, so the progress bar follows it too.
        viewModel.totalUnSyncItemsCount.observe(this, Observer<Int> {
            val completedCount = viewModel.completedUnSyncItemsCount.value ?: 0
            val totalCount = viewModel.totalUnSyncItemsCount.value ?: 0
            binding.tvSyncCount.text =
                String.format(getString(R.string.unknown_items_synced), completedCount, totalCount)
            // When the total is still 0, the bar keeps its current value.
            if (totalCount > 0) binding.progressBar.progress =
                ((completedCount.toFloat() / totalCount.toFloat()) * 100).roundToInt()
        })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate has already run initializeViewBinding, so the lateinit binding is set
        // before it is used below.
        super.onCreate(savedInstanceState)
        val isInternetAvailable = isInternetAvailable()
        if (isInternetAvailable) {
            binding.tvActivityTitle.text = getString(R.string.please_wait)
            binding.tvMessage.text = getString(R.string.work_in_progress_message)
        } else {
            binding.tvActivityTitle.text = getString(R.string.connect_to_wi_fi)
            binding.tvMessage.text = getString(R.string.work_needs_to_be_saved_message)
            binding.tvSyncCount.visibility = View.GONE
            binding.progressBar.visibility = View.GONE
        }
        // Registering only when online means an offline screen gets no sync callbacks, and its
        // hidden counter is never updated.
        if (isInternetAvailable) {
            BackgroundSync.addObserver(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume records this activity as the application-wide current context.
        EFApplication.currentActivityContext = this
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops BackgroundSync from calling back into a destroyed activity.
        BackgroundSync.removeObserver(this)
    }

    /**
     * Sync callbacks are moved to the UI thread because MutableLiveData.value may only be set on
     * the main thread.
     */
    override fun totalItemsToSync(count: Int) {
        runOnUiThread { viewModel.updateTotalUnSyncItemsCount(count) }
    }

    override fun onOneItemSyncCompleteInBackground() {
        runOnUiThread { viewModel.increaseCompletedItemCountByOne() }
    }

    /**
     * The notification with id 104 is cancelled, then clearAllDataOnLogOut runs, and then
     * ApiCallHolder disposes and clears its calls, in that order.
     */
    override fun onBackgroundSyncComplete() {
        this.cancelNotification(104)
        this.clearAllDataOnLogOut()
        ApiCallHolder.disposeAndClearApiCalls()
    }

}
