package com.eldevo.facilities.screens.tutorial

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.eldevo.facilities.adapters.TutorialItem
import com.eldevo.facilities.extensions.isSinglePropertyAssigned
import com.eldevo.facilities.screens.base.BaseViewModel

class TutorialViewModel(private val repository: TutorialRepository) : BaseViewModel() {
    private val _tutorialNavigateScreen = MutableLiveData<TutorialNavigateScreen>()
    val tutorialNavigateScreen: LiveData<TutorialNavigateScreen>
        get() = _tutorialNavigateScreen

    private val _tutorialItems = MutableLiveData<List<TutorialItem>>()
    val tutorialItems: LiveData<List<TutorialItem>>
        get() = _tutorialItems

    /**
     * Whether the first part is shown instead of the tutorial items
     */
    private val _isFirstPartVisible = MutableLiveData<Boolean>()
    val isFirstPartVisible: LiveData<Boolean>
        get() = _isFirstPartVisible

    init {
        // The screen always opens on the first part.
        _isFirstPartVisible.value = true
    }

    /**
     * When user clicks check it out on the first part they will be redirected to the second part of this activity
     */
    fun onCheckItOutClick() {
        // Items are loaded only here, so no pager adapter exists while the first part is shown.
        _tutorialItems.value = repository.tutorialItems
        _isFirstPartVisible.value = false
    }

    /**
     * Whether user clicked on cross or on get started this will be called
     * if there is only one property assigned we are passing the list on to property loading,
     * if not, we are navigating to property selection.
     */
    fun onCancelOrGetStartedClick() {
        // The tutorial is marked as viewed before navigating, on both cancel and Get Started.
        repository.updateUserHasViewedTutorialScreens()
        val propertyList = repository.fetchAllAssignedProperties()
        if (propertyList.isSinglePropertyAssigned()) {
            // postValue hands the value to the main thread later. If several values are posted
            // before delivery, only the last reaches the observer.
            _tutorialNavigateScreen.postValue(TutorialNavigateScreen.FinishCurrentScreenToNavigateLoginScreen(propertyList))
        } else {
            _tutorialNavigateScreen.postValue(TutorialNavigateScreen.PropertySelectionScreen)
        }
    }
}
