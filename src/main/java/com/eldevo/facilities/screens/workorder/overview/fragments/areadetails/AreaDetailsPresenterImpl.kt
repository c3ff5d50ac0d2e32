/*
 * Forwards the area history click back to the view and holds no state.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.areadetails

class AreaDetailsPresenterImpl(val view: AreaDetailsContract.View) :
    AreaDetailsContract.Presenter {
    override fun onAreaHistoryClick() {
        view.openAreaHistory()
    }
}
