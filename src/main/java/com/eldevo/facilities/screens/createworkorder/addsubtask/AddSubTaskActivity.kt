/*
 * Hosts the add-sub-task screen. onCreate reads the parent maintenance request id and property id
 * from the launching intent. Only when both are non-zero does it ask the presenter, which calls
 * straight back into setScreenDetails, to place an AddSubTaskFragment carrying those ids. The
 * activity is pushed onto CustomActivityStack on create and popped on destroy, and back presses
 * reach the fragment before the default handling.
 */
package com.eldevo.facilities.screens.createworkorder.addsubtask

import android.os.Bundle
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.screens.BaseActivity
import com.eldevo.facilities.screens.createworkorder.addsubtask.fragment.AddSubTaskFragment
import com.eldevo.facilities.utils.CustomActivityStack

class AddSubTaskActivity : BaseActivity(), AddSubTaskContract.View {

    private lateinit var presenter: AddSubTaskContract.Presenter
    private var parentMaintenanceRequestId: Int = 0
    private var propertyId: Int = 0
    private lateinit var addSubTaskFragment: AddSubTaskFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_sub_task)
        presenter = AddSubTaskPresenterImpl(this)
        CustomActivityStack.push(this)
        // A missing extra reads as 0, which the check below treats as no id, so no fragment is
        // added.
        parentMaintenanceRequestId = intent.getIntExtra("maintenanceRequestId", 0)
        propertyId = intent.getIntExtra("propertyId", 0)
        if (parentMaintenanceRequestId != 0 && propertyId != 0) {
            presenter.setScreenDetails(parentMaintenanceRequestId, propertyId)
        }
    }

    override fun setScreenDetails(parentMaintenanceRequestId: Int, propertyId: Int) {
        // After recreation the fragment manager has already restored the fragment, so it is reused
        // rather than adding a second copy to the same container.
        val restoredFragment = supportFragmentManager.findFragmentById(R.id.addSubTaskLayout) as? AddSubTaskFragment
        if (restoredFragment != null) {
            addSubTaskFragment = restoredFragment
            return
        }
        addSubTaskFragment = AddSubTaskFragment()
        val bundle = Bundle()
        bundle.putInt("parentMaintenanceRequestId", parentMaintenanceRequestId)
        bundle.putInt("propertyId", propertyId)
        addSubTaskFragment.arguments = bundle
        supportFragmentManager.beginTransaction().add(R.id.addSubTaskLayout, addSubTaskFragment).commit()
    }

    override fun onResume() {
        super.onResume()
        EFApplication.currentActivityContext = this
    }

    override fun onDestroy() {
        super.onDestroy()
        CustomActivityStack.pop()
    }

    override fun onBackPressed() {
        // The field stays unset when onCreate skipped setScreenDetails, so the check avoids
        // touching an uninitialized lateinit.
        if (::addSubTaskFragment.isInitialized) {
            addSubTaskFragment.onBackPressed()
        }
        super.onBackPressed()
    }
}
