/*
 * Creates, deletes and reads problem-to-action association rows. Both the delete and the read
 * select rows by comparing the objProblem foreign column with a companyProblemPropertyId value.
 */
package com.eldevo.facilities.models.workorder.picklist

import com.eldevo.facilities.database.EFDatabaseHelper
import com.j256.ormlite.dao.Dao

object WorkOrderProblemActionAssociationDao {

    val dao: Dao<WorkOrderProblemActionAssociation, Int?> = EFDatabaseHelper.getDao(WorkOrderProblemActionAssociation::class.java)




    fun insertWorkOrderProblemActionAssociations(workOrderProblemActionAssociationList: List<WorkOrderProblemActionAssociation>) {
        for(workOrderProblemActionAssociation in workOrderProblemActionAssociationList) {
            // Each row is created on its own with no batch, so a failure partway through leaves
            // the earlier rows written.
            dao.create(workOrderProblemActionAssociation)
        }
    }

    fun deleteWorkOrderProblemActionAssociationFor(companyProblemPropertyId:Long) {
        val deleteBuilder = dao.deleteBuilder()
        // Removes every association of that problem, so the caller can write a fresh set
        // afterwards.
        deleteBuilder.where().eq("objProblem",companyProblemPropertyId)
        deleteBuilder.delete()
    }

    fun getActionsFor(companyProblemPropertyId:Long):List<WorkOrderProblemActionAssociation>{
        return dao.queryBuilder().where().eq("objProblem",companyProblemPropertyId).query()
    }
}
