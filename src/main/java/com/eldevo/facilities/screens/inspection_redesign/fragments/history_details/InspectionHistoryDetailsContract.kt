/*
 * Splits the history screen into three parts: a presenter that loads, a view that shows a list or
 * an empty message, and a repository that may return null.
 */
package com.eldevo.facilities.screens.inspection_redesign.fragments.history_details

import com.eldevo.facilities.models.ModelHistory

interface InspectionHistoryDetailsContract {

    interface Presenter {

        fun setUpInitialUi()

        fun loadInspectionHistories()
    }

    interface View {

        fun setUpInitialUi()

        fun setHistories(histories: List<ModelHistory>)

        fun showNoHistoryAvailable(isShow: Boolean)
    }

    interface Repository {

        fun fetchInspectionHistories(inspectionId: Int): List<ModelHistory>?
    }
}
