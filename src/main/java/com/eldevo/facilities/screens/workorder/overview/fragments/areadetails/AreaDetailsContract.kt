/*
 * Pairs a view that opens area history with its click-handling presenter.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.areadetails

interface AreaDetailsContract {
    interface View{
        fun openAreaHistory()
    }
    interface Presenter{
        fun onAreaHistoryClick()
    }
}
