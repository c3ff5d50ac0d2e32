/*
 * Decides, once at construction, whether the search screen shows its search field or only a cancel
 * button, and writes inspection actions to the database.
 */
package com.eldevo.facilities.screens.search

import com.eldevo.facilities.models.inspections.InspectionActionDao
import com.eldevo.facilities.models.inspections.ModelInspectionAction
import java.sql.SQLException

class SearchPresenterImpl(val view: SearchContract.View, private val listItemCount: Int) : SearchContract.Presenter {

    /**
     * Runs inside the constructor, so the view must already have its layout inflated.
     */
    init {
        checkListCountToShowSearchView()
    }

    @Throws(SQLException::class)
    override fun updateActionToDatabase(actionList: ArrayList<ModelInspectionAction>) {
        // Each action is updated on its own; an SQLException from any update leaves the loop, and
        // the remaining actions are not updated.
        for (action in actionList) {
            InspectionActionDao.dao.update(action)
        }
    }

    override fun checkListCountToShowSearchView() {
        // The two switches are exact opposites around a threshold of 10: a list of 10 items shows
        // only the cancel button, while 11 shows only the search field.
        view.showSearchView(listItemCount > 10)
        view.showCancelButton(listItemCount <= 10)
    }
}
