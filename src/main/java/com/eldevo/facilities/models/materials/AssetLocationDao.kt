/*
 * Stores asset locations and reads them back by ap code, property and location ids, all through
 * one ORMLite DAO taken from EFDatabaseHelper when the object is first used. Writes run as a
 * single batch inside callBatchTasks. Most reads are query-builder filters, but the
 * default-location lookup runs raw SQL with a nested select and maps each row by hand into a new
 * AssetLocation.
 */
package com.eldevo.facilities.models.materials

import com.eldevo.facilities.database.EFDatabaseHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.GenericRawResults
import com.j256.ormlite.dao.RawRowMapper

object AssetLocationDao {
    val dao : Dao<AssetLocation, Int> = EFDatabaseHelper.getDao(AssetLocation::class.java)

    /**
     * A null list still opens the batch but writes nothing; each item is inserted or, if its id
     * already exists, updated.
     */
    fun createOrUpdateAssetLocation(assetLocations : List<AssetLocation>?) {
        dao.callBatchTasks {
            assetLocations?.let {
                for (assetLocation in assetLocations) {
                    dao.createOrUpdate(assetLocation)
                }
            }
        }
    }

    /**
     * All three ids must match; queryForFirst gives null when no row does.
     */
    fun fetchLocationFor(apCodeId : Int, propertyId : Int, assetLocationId : Int) : AssetLocation? {
        return dao.queryBuilder().where().eq("apCodeId",apCodeId).and().eq("propertyId",propertyId)
                .and().eq("assetLocationId",assetLocationId).queryForFirst()
    }

    fun fetchLocationsFor(apCodeId : Int, propertyId : Int) : List<AssetLocation> {
        return dao.queryBuilder().where().eq("apCodeId",apCodeId).and().eq("propertyId",propertyId)
                .query()
    }

    /**
     * The inner select picks the assetLocationId of the property's newest default row by
     * lastSyncOn, and the outer select returns that location's row for the given ap code. The
     * outer propertyId is bound as the single "?" argument, and the other two ids are written into
     * the text.
     */
    fun fetchDefaultLocationsFor(apCodeId : Int, propertyId : Int) : AssetLocation? {
        // Location of the given ap code that matches the most recently synced default location of the property
        val rawQuery = "SELECT * FROM AssetLocation " +
                " WHERE apCodeId = "+ apCodeId+ " and propertyId = ? and " +
                " assetLocationId = ( SELECT assetLocationId " +
                " FROM " + "AssetLocation" +
                " where  propertyId = "+ propertyId +" and "  +
                "isDefaultAssetLocation" +" = 1 order by lastSyncOn desc limit 1 )"

         // Rows are mapped by hand, so isDefaultAssetLocation and lastSyncOn stay as
         // AssetLocation() sets them.
         val assetLocation: GenericRawResults<AssetLocation> = dao.queryRaw(rawQuery,  object : RawRowMapper<AssetLocation> {
            override fun mapRow(resultColumns: Array<String>?, result: Array<String>?): AssetLocation? {
                if (result != null){
                    // Values are read by column name, as the table's column order follows the
                    // class's field order, which differs between runtimes
                    fun column(name: String) = result[resultColumns!!.indexOf(name)]
                    // Only the columns read below are set; every other field keeps the value
                    // AssetLocation() gives it.
                    val  assetLocation = AssetLocation()
                    assetLocation.apCodeId = column("apCodeId").toInt()
                    assetLocation.apCodePropertyId = column("apCodePropertyId").toLong()
                    assetLocation.assetLocationApCodePropertyId = column("assetLocationApCodePropertyId").toLong()
                    assetLocation.assetLocationId = column("assetLocationId").toInt()
                    assetLocation.assetLocationName = column("assetLocationName")
                    assetLocation.propertyId = column("propertyId").toInt()
                    // totalCachedRemaining is copied as the raw column text.
                    assetLocation.totalCachedRemaining = column("totalCachedRemaining")
                    return assetLocation
                }

                // A null row array gives a null entry in the results.
                return null
            }
        }, propertyId.toString())

        // Yields the first mapped row, or null when no location matched.
        return    assetLocation.firstResult
    }


}
