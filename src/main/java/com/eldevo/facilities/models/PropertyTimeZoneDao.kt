/*
 * Stores property time zone names and reads them back, either for one property or as a map keyed
 * by property id.
 */
package com.eldevo.facilities.models

import android.util.SparseArray
import com.eldevo.facilities.database.EFDatabaseHelper
import com.j256.ormlite.dao.Dao

object PropertyTimeZoneDao {
    var dao: Dao<ModelPropertyTimeZone, Int> = EFDatabaseHelper.getDao(ModelPropertyTimeZone::class.java)

    @Throws(Exception::class)
    fun insertOrUpdatePropertyTimeZones(propertyTimeZones: List<ModelPropertyTimeZone>?) {
        // All writes run as one batch. A null list writes nothing, and createOrUpdate replaces a
        // row that already exists.
        dao.callBatchTasks {
            propertyTimeZones?.let {
                for (propertyTimeZone in it) {
                    dao.createOrUpdate(propertyTimeZone)
                }
            }
        }
    }

    fun fetchPropertyTimeZoneFor(propertyId: Int): String {
        // Only the name column is loaded. A missing row or a null name yields an empty string.
        return dao.queryBuilder().selectColumns("timeZoneName").where().eq("propertyId", propertyId).queryForFirst()?.timeZoneName
                ?: ""
    }

    fun fetchPropertyTimeZones(): SparseArray<String> {
        val timeZones = SparseArray<String>()
        dao.queryBuilder().query()?.forEach { model ->
            timeZones.put(model.propertyId, model.timeZoneName)
        }
        return timeZones
    }
}
