/*
 * Keeps the property selection in step with the property table: clearing unmarks the selected
 * properties in the database before removing their preference keys, and fetching retries once
 * after adding a syncType column when the first read fails with a message mentioning sync.
 */
package com.eldevo.facilities.database

import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.pixplicity.easyprefs.library.Prefs

object PropertyRepository {

    fun clearAllCurrentSelectedProperties(){

        //Before clearing the current properties we are marking it as not selected in the database
        PropertyDao.updateCurrentPropertyInDatabase(getCurrentPropertiesFromPrefs(),false)
        Prefs.remove("CurrentProperties")
        Prefs.remove("CurrentPropertyIsIntegrated")
        Prefs.remove("CurrentPropertyHavingInspectionPermission")
    }


    fun fetchAllProperties(): List<ModelProperty>{
        return try {
            PropertyDao.fetchAllProperties()
        }catch (e: Exception){
            // Any other exception skips the ALTER but still retries the fetch once, and a failure
            // in that retry is not caught here.
            if (e.message!!.contains("Sync", true)){
                EFDatabaseHelper.writableDatabase?.execSQL("AlTER TABLE Property ADD COLUMN syncType ENUM_INTEGER")
            }

            PropertyDao.fetchAllProperties()
        }
    }
}
