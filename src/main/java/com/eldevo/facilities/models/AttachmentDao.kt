/*
 * Persists ModelAttachment rows through an OrmLite Dao and links each one to its parent work order
 * or inspection problem. Attachments are saved with createOrUpdate and read by inspection problem
 * id. They are deleted in bulk by parent column value, and the delete methods let SQLException
 * from the builder reach the caller.
 */
package com.eldevo.facilities.models

import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.models.inspections.ModelInspectionProblem
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.DeleteBuilder
import java.sql.SQLException

object AttachmentDao {
    val dao: Dao<ModelAttachment, Int> = EFDatabaseHelper.getDao(ModelAttachment::class.java)


    fun add(table: ModelAttachment): Dao.CreateOrUpdateStatus {
        return dao.createOrUpdate(table)
    }


    /**
     * Does nothing for a null or empty list. When both parents are given, each attachment is saved
     * twice and ends with both links set.
     */
    fun insertOrUpdateAllAttachments(attachments: List<ModelAttachment>?, modelWorkOrder: ModelWorkOrder?, modelInspectionProblem: ModelInspectionProblem?) {
        if (attachments != null && attachments.isNotEmpty()) {
            if (modelWorkOrder != null) {
                for (attachment in attachments) {
                    attachment.modelWorkOrder = modelWorkOrder
                    dao.createOrUpdate(attachment)
                }
            }
            if (modelInspectionProblem != null) {
                for (attachment in attachments) {
                    attachment.modelInspectionProblem = modelInspectionProblem
                    dao.createOrUpdate(attachment)
                }
            }
        }
    }


    fun update(attachment: ModelAttachment): Int {
        return dao.update(attachment)
    }

    fun delete(attachment: ModelAttachment): Int {
        return dao.delete(attachment)
    }

    @Throws(SQLException::class)
    fun deleteWorkOrderAttachmentsFor(maintenanceRequestId: Int) {
        val deleteBuilder: DeleteBuilder<ModelAttachment, Int> = dao.deleteBuilder()
        deleteBuilder.where().eq("objWorkOrder", maintenanceRequestId)
        deleteBuilder.delete()

    }

    @Throws(SQLException::class)
    fun deleteInspectionAttachmentsFor(id: Int) {
        val deleteBuilder: DeleteBuilder<ModelAttachment, Int> = dao.deleteBuilder()
        deleteBuilder.where().eq("ObjInspectionProblem", id)
        deleteBuilder.delete()
    }

    @Throws(SQLException::class)
    fun deleteNativelyUpdatedAttachmentsFor(maintenanceRequestId: Int) {
        val deleteBuilder: DeleteBuilder<ModelAttachment, Int> = dao.deleteBuilder()
        deleteBuilder.where().eq("hasNativeUpdate", true).and().eq("objWorkOrder", maintenanceRequestId)
        deleteBuilder.delete()
    }

    /**
     * Returns all attachments whose ObjInspectionProblem matches any of the given ids.
     */
    fun fetchAttachmentListByInspectionProblem(inspectionProblemIds: List<Int>): MutableList<ModelAttachment> {
        return dao.queryBuilder().where().`in`("ObjInspectionProblem", inspectionProblemIds).query()
    }
}
