/*
 * Ties the search screen to its presenter: the view offers visibility switches and a callback for
 * the chosen item, and the presenter decides what to show and writes inspection actions.
 */
package com.eldevo.facilities.screens.search

import com.eldevo.facilities.models.inspections.ModelInspectionAction
import java.sql.SQLException

interface SearchContract {

    interface View {
        fun setStatusBarColor(colorCode: Int)
        fun showCancelButton(isShow: Boolean)
        fun showSearchView(isShow: Boolean)
        fun returnSelectedData(selectedData: Any)
    }

    interface Presenter {
        fun checkListCountToShowSearchView()
        @Throws(SQLException::class)
        fun updateActionToDatabase(actionList: ArrayList<ModelInspectionAction>)
    }

}
