/*
 * Stores fixed assets in one batch and reads them per property, split by whether placedInServiceOn
 * is 0. The in-service read filters rows in SQL, then looks up each asset's ap code through
 * ApCodeDao and keeps only those whose assetTypeId is 1. The count method reuses that filtered
 * list.
 */
package com.eldevo.facilities.models.materials

import com.eldevo.facilities.database.EFDatabaseHelper
import com.j256.ormlite.dao.Dao

object FixedAssetDao {
    val dao : Dao<FixedAsset, Int> = EFDatabaseHelper.getDao(FixedAsset::class.java)

    fun createOrUpdateFixedAsset(fixedAssetList: List<FixedAsset>) {
        dao.callBatchTasks {
            for (fixedAsset in fixedAssetList) {
                dao.createOrUpdate(fixedAsset)
            }
        }
    }

    fun fetchNotInServiceFixedAssetsFor(propertyId :Int, apCodeId: Int) : List<FixedAsset>{
        return dao.queryBuilder().where().eq("propertyId", propertyId).and().eq("apCodeId", apCodeId)
                .and().eq("placedInServiceOn", 0).query()
    }

    /**
     * This makes one ApCodeDao lookup per matching row. For example, three rows whose ap codes
     * have assetTypeId 1, 2 and none found return a list of one.
     */
    fun fetchInServiceFixedAssetsFor(propertyId: Int, unitSpaceId: Int): List<FixedAsset> {
        val fixedAssetInServiceList = ArrayList<FixedAsset>()
        val fixedAssetList = dao.queryBuilder().where().eq("propertyId", propertyId).and()
                .ne("placedInServiceOn", 0).and()
                .eq("unitSpaceId", unitSpaceId).and()
                .eq("retiredOnDate", 0).query()

        fixedAssetList?.let {
            for (fixedAsset in fixedAssetList) {
                val apCode: ApCode? = ApCodeDao.fetchApCodeFor(propertyId, fixedAsset.apCodeId)
                // Only ap codes of asset type 1 are kept
                if (apCode?.assetTypeId == 1) fixedAssetInServiceList.add(fixedAsset)
            }
        }

        return fixedAssetInServiceList
    }

    /**
     * The count is the size of the filtered list, not a SQL count, so assets whose ap code is
     * missing or not type 1 are left out.
     */
    fun fetchInServiceFixedAssetsCountFor(propertyId: Int, unitSpaceId: Int): Int {
        val fixedAssetList = fetchInServiceFixedAssetsFor(propertyId, unitSpaceId)
        return fixedAssetList.size
    }

}
