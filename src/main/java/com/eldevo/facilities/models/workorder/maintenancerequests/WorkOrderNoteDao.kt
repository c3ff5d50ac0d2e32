/*
 * Wraps the ORMLite DAO for work-order notes with upsert, query and delete helpers keyed by
 * maintenanceRequestId, which notes hold in their objWorkOrder column. The bulk upsert links each
 * note to the work order that WorkOrderDao returns for that id before saving it, and the
 * native-update helpers fetch or delete the notes flagged hasNativeUpdate.
 */
package com.eldevo.facilities.models.workorder.maintenancerequests

import com.eldevo.facilities.database.EFDatabaseHelper
import com.j256.ormlite.dao.Dao

object WorkOrderNoteDao {
    val dao: Dao<ModelWorkOrderNote, Int> = EFDatabaseHelper.getDao(ModelWorkOrderNote::class.java)

    fun add(table: ModelWorkOrderNote): Dao.CreateOrUpdateStatus = dao.createOrUpdate(table)!!

    fun insertOrUpdateAllNotes(noteList: List<ModelWorkOrderNote>?) {
        noteList?.let {
            // callBatchTasks runs all the upserts as one batch; a null list skips the work
            // entirely.
            dao.callBatchTasks {
                it.forEach { workOrderNote ->
                    workOrderNote.modelWorkOrder =
                        WorkOrderDao.fetchWorkOrderFor(workOrderNote.maintenanceRequestId)
                    dao.createOrUpdate(workOrderNote)
                }
            }
        }
    }

    fun fetchNativeUpdatedNoteList(maintenanceRequestId: Int): MutableList<ModelWorkOrderNote>? {
        return dao.queryBuilder()
            .where()
            .eq("hasNativeUpdate", true)
            .and()
            .eq("objWorkOrder", maintenanceRequestId)
            .query()
    }

    fun deleteNativeUpdatedNoteList(maintenanceRequestId: Int) {
        // Deletes exactly the rows that fetchNativeUpdatedNoteList returns for this work order.
        dao.delete(fetchNativeUpdatedNoteList(maintenanceRequestId))
    }

    fun deleteWorkOrderNotes(maintenanceRequestId: Int) {
        dao.queryBuilder()
            .where()
            .eq("objWorkOrder", maintenanceRequestId)
            .query()?.let { dao.delete(it) }
    }

    fun fetchClosingNoteFor(maintenanceRequestId: Int): ModelWorkOrderNote? {
        // If several closing notes exist, only the first match is returned; with none, the result
        // is null.
        return dao.queryBuilder()
            .where()
            .eq("objWorkOrder", maintenanceRequestId)
            .and()
            .eq("isClosingNote", true)
            .queryForFirst()
    }
}
