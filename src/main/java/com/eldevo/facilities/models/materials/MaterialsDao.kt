/*
 * Saves work-order materials in one batch, tying each material to its work order, property and the
 * logged-in user before it is written. Also deletes every material of a maintenance request.
 */
package com.eldevo.facilities.models.materials

import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.utils.getLoggedInUserId
import com.j256.ormlite.dao.Dao

object MaterialsDao {
   val dao : Dao<ModelWorkOrdersMaterial, Int> = EFDatabaseHelper.getDao(ModelWorkOrdersMaterial::class.java)

    /**
     * Nothing is written if either argument is null. The property id falls back to 0 when the work
     * order has no property.
     */
    fun insertOrUpdateAllMaterials(materialsList: List<ModelWorkOrdersMaterial>?, modelWorkOrder: ModelWorkOrder?) {
        if (materialsList != null && modelWorkOrder != null) {
            dao.callBatchTasks {
                for (material in materialsList) {
                    material.workOrder = modelWorkOrder
                    material.propertyId = modelWorkOrder.modelProperty?.propertyId ?:0
                    material.userId = getLoggedInUserId()
                    dao.createOrUpdate(material)
                }
            }
        }
    }

    /**
     * Finds the rows whose objMaintenanceRequest column equals the id, then deletes them together;
     * an empty result deletes nothing.
     */
    fun deleteMaterialsFor(maintenanceRequestId: Int) {
        val modelWorkOrdersMaterials = dao.queryBuilder().where().eq("objMaintenanceRequest", maintenanceRequestId).query()

        modelWorkOrdersMaterials?.let {
            dao.delete(modelWorkOrdersMaterials)
        }
    }
}
