/*
 * Runs a two-part onboarding screen from TutorialViewModel's LiveData. Part one is an intro with a
 * "check it out" button. Part two is a ViewPager2 of tutorial pages, with a pip indicator and a
 * get-started button. The page callback scales and colours the pips and shows the button only on
 * the last page. The toolbar close button, the get-started button and the back key all call the
 * same view model method. The resulting navigation event either opens property selection and
 * finishes, or opens PropertyLoadingActivity for a result, and onActivityResult then moves on to
 * the dashboard.
 */
package com.eldevo.facilities.screens.tutorial

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.viewpager2.widget.ViewPager2
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.TutorialAdapter
import com.eldevo.facilities.adapters.TutorialItem
import com.eldevo.facilities.databinding.ActivityTutorialBinding
import com.eldevo.facilities.extensions.visibleGone
import com.eldevo.facilities.extensions.visibleInvisible
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.property_loading.PropertyLoadingActivity
import com.eldevo.facilities.screens.propertyselection.PropertySelectionActivity
import com.eldevo.facilities.ui.CircularIndicator
import dagger.hilt.android.AndroidEntryPoint
import java.util.ArrayList

/**
 * In this tutorial main activity, we have two parts first part is onboarding screen which contains text and a button to navigate
 * second part is the actual tutorial screen which contains image, title and description along with button to navigate
 * totally two screens are triggered from this tutorial and based on whether the property is single or multiple we are navigating to different screens
 */
@AndroidEntryPoint
class TutorialActivity : Hilt_TutorialActivity() {
    private lateinit var binding: ActivityTutorialBinding
    /**
     * Assigned only by the tutorialItems observer; the page-change callback reads its itemCount.
     */
    private lateinit var tutorialAdapter: TutorialAdapter
    private val viewModel by viewModels<TutorialViewModel>()

    override fun initializeViewBinding() {
        // Inflates activity_tutorial and makes it the content view, so every binding access below
        // depends on this running first.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_tutorial)
        // Closing from the toolbar does not just finish; it goes through the same exit path as
        // get-started.
        binding.toolbar.setNavigationOnClickListener {
            viewModel.onCancelOrGetStartedClick()
        }
        binding.btnCheckItOut.setOnClickListener {
            viewModel.onCheckItOutClick()
        }
        binding.btnGetStarted.setOnClickListener {
            viewModel.onCancelOrGetStartedClick()
        }
        // Registered once on the pager, so it keeps working when the tutorialItems observer swaps
        // in a new adapter.
        binding.viewPagerTutorial.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                updateCircularIndicatorOnPageScroll(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {
                // With the four repository items, only position 3 shows the get-started button;
                // positions 0 to 2 hide it.
                if (position == tutorialAdapter.itemCount - 1) {
                    showGetStartedButtonOnScreen(true)
                } else {
                    showGetStartedButtonOnScreen(false)
                }
                // Marks exactly one pip, the one at the selected position, as selected and clears
                // the rest.
                for (i in 0 until tutorialAdapter.itemCount) {
                    if (i == position) {
                        CircularIndicator.updateSelectedCircularColor(
                            binding.circularIndicator.getChildAt(i),
                            true
                        )
                    } else {
                        CircularIndicator.updateSelectedCircularColor(
                            binding.circularIndicator.getChildAt(i),
                            false
                        )
                    }
                }
            }
        })
    }

    override fun observeViewModel() {
        // Every navigation event ends this screen, but the one-property path ends it only once the
        // loading screen has handed back its result.
        viewModel.tutorialNavigateScreen.observe(this) { tutorialNavigateScreen: TutorialNavigateScreen ->
            if (tutorialNavigateScreen is TutorialNavigateScreen.PropertySelectionScreen) {
                // Falls through to finish() below, so the tutorial is removed once selection
                // opens.
                launchPropertySelection()
            } else {
                if (tutorialNavigateScreen is TutorialNavigateScreen.FinishCurrentScreenToNavigateLoginScreen) {
                    // The single-property list is handed to the loading screen.
                    val intent = PropertyLoadingActivity.getPropertyLoadingActivityIntent(
                        this, tutorialNavigateScreen.propertyList as ArrayList
                    )
                    // onActivityResult checks only the result code, not this request code 1.
                    startActivityForResult(intent, 1)
                    // Returning here skips finish(), so this activity stays until the loading
                    // screen reports back.
                    return@observe
                }
            }
            finish()
        }
        viewModel.tutorialItems.observe(this) { tutorialItems: List<TutorialItem> ->
            tutorialAdapter = TutorialAdapter(tutorialItems)
            // Each emission builds a fresh adapter over the new list.
            binding.viewPagerTutorial.adapter = tutorialAdapter
            if (tutorialItems.isNotEmpty()) {
                // Jumps to the first page without animation; an empty list leaves the pager
                // without a page to select.
                binding.viewPagerTutorial.setCurrentItem(0, false)
            }
        }
        viewModel.isFirstPartVisible.observe(this) { isFirstPartVisible: Boolean ->
            binding.groupTutorialPartFirst.visibility = isFirstPartVisible.visibleGone()
            binding.groupTutorialPartSecond.visibility = (!isFirstPartVisible).visibleInvisible()

            if (isFirstPartVisible) {
                // Red header variant, matching the status bar colour set in onCreate.
                setStatusBarColor(R.color.pomegranate)
                binding.layoutTop.setBackgroundColor(ContextCompat.getColor(this, R.color.red))
                binding.tvHeaderTitle.setTextColor(ContextCompat.getColor(this, R.color.white))
                binding.toolbar.navigationIcon?.setTint(resources.getColor(R.color.white, theme))

            } else {
                setStatusBarColor(R.color.white_3)
                binding.layoutTop.setBackgroundColor(ContextCompat.getColor(this, R.color.white_3))
                val decor = window.decorView
                // Plain assignment replaces any other system UI flags; the light-status-bar flag
                // is used with the white_3 background.
                decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                binding.tvHeaderTitle.setTextColor(ContextCompat.getColor(this, R.color.black))
                binding.toolbar.navigationIcon?.setTint(resources.getColor(R.color.black, theme))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The property data is loaded: the dashboard replaces the whole task, as after property selection.
        if (resultCode == PropertyLoadingActivity.SYNC_COMPLETED) {
            // The new-task and clear flags remove this activity and everything beneath it from the
            // back stack.
            startActivity(Intent(this, DashboardActivity::class.java).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
    }

    private fun launchPropertySelection() {
        val intent = Intent(this, PropertySelectionActivity::class.java)
        startActivity(intent)
        // Applies the custom enter/exit animation to the transition just started.
        overridePendingTransition(R.anim.anim_in, R.anim.anim_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarColor(R.color.pomegranate)
    }

    override fun onBackPressed() {
        // Back press is routed through the view model, so the activity closes via the navigation
        // observer rather than default back handling.
        viewModel.onCancelOrGetStartedClick()
    }

    private fun showGetStartedButtonOnScreen(isShow: Boolean) {
        // INVISIBLE keeps the button's layout space, so the layout does not shift when the last
        // page is reached.
        binding.btnGetStarted.visibility = isShow.visibleInvisible()
    }

    private fun updateCircularIndicatorOnPageScroll(position: Int, positionOffset: Float) {
        // The current pip shrinks from 1.5x to 1x as the drag advances. For example, position 1
        // with offset 0.25 gives (1 - 0.25) * 0.5 + 1 = 1.375.
        CircularIndicator.scalePip(
            binding.circularIndicator.getChildAt(position), (1 - positionOffset) * .5f + 1
        )
        val newPos = position + 1
        // On the last pip there is no following child, so only the current pip is scaled.
        if (binding.circularIndicator.childCount > newPos) {
            // The next pip grows from 1x toward 1.5x; with offset 0.25 it becomes 0.25 * 0.5 + 1 =
            // 1.125.
            CircularIndicator.scalePip(
                binding.circularIndicator.getChildAt(newPos), positionOffset * .5f + 1
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Each time this screen resumes it becomes the application's current activity context.
        EFApplication.currentActivityContext = this
    }
}
