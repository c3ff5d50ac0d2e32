/*
 * Shows the available locales in a list and passes the picked one to the presenter, which saves it
 * and asks this screen to start a full resync. The resync clears cached data, marks the selected
 * properties current again, creates their sync rows and opens the property loading screen for a
 * result. A result code of 2 then replaces this screen with the dashboard. The screen is a
 * property sync observer from creation until destruction.
 */
package com.eldevo.facilities.screens.language

import android.content.Intent
import android.os.Bundle
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.LanguageSelectionAdapter
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.models.ModelCompanyLocale
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.PropertySyncDao
import com.eldevo.facilities.network.PropertySyncObserver
import com.eldevo.facilities.screens.BaseActivity
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.property_loading.PropertyLoadingActivity
import com.eldevo.facilities.utils.WrapContentLinearLayoutManager
import com.eldevo.facilities.utils.cancelNotification
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.eldevo.facilities.utils.setCurrentPropertiesInPrefs
import com.pixplicity.easyprefs.library.Prefs
import kotlinx.android.synthetic.main.activity_select_language.*

class SelectLanguageActivity : BaseActivity(), SelectLanguageContract.View,
    LanguageSelectionAdapter.OnLanguageSelectedListener, PropertySyncObserver {
    // Set in onCreate before onStart runs, because onStart calls back into setLanguagesList
    // straight away.
    private lateinit var presenter: SelectLanguageContract.Presenter
    private lateinit var adapter: LanguageSelectionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_language)
        rvLanguages.layoutManager = WrapContentLinearLayoutManager(this)
        presenter = SelectLanguagePresenterImpl(this, SelectLanguageRepository())
        presenter.onStart()
        imgBackButton.setOnClickListener { finish() }
        // Paired with the unregister call in onDestroy.
        SinglePropertyLoadApi.registerPropertySyncObserver(this)
    }

    override fun onResume() {
        super.onResume()
        // Kept up to date here because the manual sync cancels a notification through this
        // context.
        EFApplication.currentActivityContext = this
    }

    override fun onDestroy() {
        super.onDestroy()
        SinglePropertyLoadApi.unRegisterPropertySyncObserver(this)
    }

    override fun setLanguagesList(
        userPreferredLocaleCode: String,
        list: List<ModelCompanyLocale>
    ) {
        // A new adapter is built on each call, and it is given the preferred code together with
        // the sorted list.
        adapter = LanguageSelectionAdapter(userPreferredLocaleCode, list, this)
        rvLanguages.adapter = adapter
    }

    override fun onLanguageSelect(langCode: String) {
        presenter.onLanguageSelection(langCode)
    }

    // Order matters. The selected properties are read before the current flag is cleared on the
    // ids stored in prefs. Those same ids are then flagged current again, written back to prefs
    // and given new sync rows before the loading screen starts with request code 1.
    override fun startManualSyncForLoggedInUser() {
        SinglePropertyLoadApi.clearOutEverythingWithCallsAndProperties()
        EFDatabaseHelper.clearAllTableData(false)
        val properties = PropertyDao.fetchCurrentSelectedProperties(true)
        Prefs.putBoolean("CurrentPropertyHavingInspectionPermission", false)
        Prefs.putBoolean("ALL_APP_PARSING_IS_COMPLETED_PROPERLY", false)
        PropertyDao.updateCurrentPropertyInDatabase(getCurrentPropertiesFromPrefs(), false)
        val selectedProperties = properties.map { it.propertyId }.toIntArray()
        PropertyDao.updateCurrentPropertyInDatabase(selectedProperties, true)
        selectedProperties.setCurrentPropertiesInPrefs()
        PropertySyncDao.createPropertySyncRowsInDatabase(properties)
        EFApplication.currentActivityContext.cancelNotification(104)
        startActivityForResult(
            PropertyLoadingActivity.getPropertyLoadingActivityIntent(this, properties), 1
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //RESULT_OK Constants Var
        val RESULT_OK=2
        when (resultCode) {
            RESULT_OK -> {
                finish()
                val intent = Intent(this, DashboardActivity::class.java)
                // These flags clear the existing task, so the dashboard starts on a fresh stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
            }
        }
    }
}
