/*
 * Supplies the tutorial screen with its data. It marks the tutorial as viewed and fetches all
 * properties, both by delegating to the user and property repositories. It also builds the fixed
 * page list for the tutorial pager. Hilt injects it as a single instance.
 */
package com.eldevo.facilities.screens.tutorial

import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.TutorialItem
import com.eldevo.facilities.database.PropertyRepository
import com.eldevo.facilities.database.UserRepository
import com.eldevo.facilities.models.ModelProperty
import java.util.ArrayList
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TutorialRepository @Inject constructor() {
    fun updateUserHasViewedTutorialScreens() {
        // Called on every exit from the tutorial, before the property list is read.
        UserRepository.updateUserHasViewedTutorialScreens()
    }

    fun fetchAllAssignedProperties(): List<ModelProperty> {
        // Its size decides whether the view model routes to property loading or to property
        // selection.
        return PropertyRepository.fetchAllProperties()
    }

    /**
     * Tutorial items with title, message and image resources,
     * shown in the tutorial adapter
     */
    val tutorialItems: List<TutorialItem>
        get() {
            // The getter builds a new list on each read, so every onCheckItOutClick gets a
            // separate copy.
            val tutorialItemList: MutableList<TutorialItem> = ArrayList()
            tutorialItemList.add(
                TutorialItem(
                    R.string.focused_dashboard,
                    R.string.focused_dashboard_message,
                    R.drawable.first
                )
            )
            tutorialItemList.add(
                TutorialItem(
                    R.string.my_tasks,
                    R.string.my_tasks_message,
                    R.drawable.second
                )
            )
            tutorialItemList.add(
                TutorialItem(
                    R.string.get_stuff_done,
                    R.string.get_stuff_done_message,
                    R.drawable.third
                )
            )
            tutorialItemList.add(
                TutorialItem(
                    R.string.tell_us_what_you_think,
                    R.string.tell_us_what_you_think_message,
                    R.drawable.fourth
                )
            )
            // Returns four pages in pager order; the fourth is the one where the activity shows
            // the get-started button.
            return tutorialItemList
        }
}
