/*
 * Gives singleton access to the Asset table, with a batch upsert and lookups by ap code, asset
 * location and property.
 */
package com.eldevo.facilities.models.materials

import com.eldevo.facilities.database.EFDatabaseHelper
import com.j256.ormlite.dao.Dao

object AssetDao {

    val dao: Dao<Asset, Int> = EFDatabaseHelper.getDao(Asset::class.java)

    @Throws(Exception::class)
    fun createOrUpdateAssets(assetList: List<Asset>) {
        // The batch inserts each asset, or updates it when its assetId already exists.
        dao.callBatchTasks {
            assetList.forEach { dao.createOrUpdate(it) }
        }
    }

    /**
     * Matches across all properties and returns an empty list when nothing matches.
     */
    fun fetchAssetsFor(apCodeId: Int, assetLocationId: Int): List<Asset> = dao.queryBuilder().where().eq("apCodeId", apCodeId).and().eq("assetLocationId", assetLocationId).query()

    /**
     * Narrows the match to one property as well. Returns the first matching row or null.
     */
    fun fetchAssetFor(propertyId: Int, apCodeId: Int, assetLocationId: Int): Asset? {
        return dao.queryBuilder()
                .where()
                .eq("propertyId", propertyId)
                .and()
                .eq("apCodeId", apCodeId)
                .and()
                .eq("assetLocationId", assetLocationId)
                .queryForFirst()
    }
}
