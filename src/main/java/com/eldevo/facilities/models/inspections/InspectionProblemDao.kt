/*
 * Saves an inspection location's problems locally, matching each to a stored row by form problem,
 * property, inspection and form location, then saving its attachments and actions after the
 * problem itself. A match keeps its row id, has its attachments cleared and its fields
 * overwritten; otherwise the problem is inserted.
 */
package com.eldevo.facilities.models.inspections

import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.models.AttachmentDao
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.SelectArg
import java.sql.SQLException

object InspectionProblemDao {

    /**
     * Fetched once when the object is first used and shared by every method here.
     */
    val dao: Dao<ModelInspectionProblem, Int>

    init {
        dao = EFDatabaseHelper.getDao(ModelInspectionProblem::class.java)
    }

    @Throws(SQLException::class)
    fun insertOrUpdateInspectionProblems(inspectionLocation: ModelInspectionLocation?) {
        // A null location or a null problem list writes nothing.
        inspectionLocation?.problemList?.forEach { inspectionProblem ->

            inspectionProblem.modelInspectionLocation = inspectionLocation

            inspectionProblem.propertyId = inspectionLocation.propertyId
            val inspectionFormLocationProblemId = inspectionProblem.inspectionFormLocationProblemId
            val inspectionFormLocationId = inspectionLocation.inspectionFormLocationId
            // A location without a parent inspection throws here, skipping this and any later
            // problems.
            val inspectionId = inspectionLocation.modelInspection?.inspectionId ?: throw NullPointerException()

            val modelExistingProblem = fetchInspectionProblemFor(inspectionFormLocationProblemId, inspectionFormLocationId, inspectionId, inspectionLocation.propertyId)

            modelExistingProblem?.let {
                // The incoming problem takes the stored row's id before old attachments are
                // deleted by that id and before it is handed to the attachment and action saves.
                inspectionProblem.id = modelExistingProblem.id
                AttachmentDao.deleteInspectionAttachmentsFor(inspectionProblem.id)
                updateInspectionProblemFor(modelExistingProblem, inspectionProblem)
            } ?: run {
                dao.create(inspectionProblem)
            }
            AttachmentDao.insertOrUpdateAllAttachments(inspectionProblem.attachmentList, null, inspectionProblem)
            InspectionActionDao.insertOrUpdateInspectionActions(inspectionProblem)
        }
    }


    @Throws(SQLException::class)
    fun update(modelInspectionProblem: ModelInspectionProblem) {
        dao.update(modelInspectionProblem)
    }

    fun updateNoteAndIsFailedFor(modelInspectionProblem: ModelInspectionProblem) {
        val builder = dao.updateBuilder()
        // SelectArg binds the note as a statement parameter instead of writing it into the SQL
        // text; only note and isFailed change, on the row with this id.
        builder.updateColumnValue("note", SelectArg(modelInspectionProblem.note))
                .updateColumnValue("isFailed", modelInspectionProblem.isFailed)
                .where().eq("id", modelInspectionProblem.id)
        builder.update()
    }

    @Throws(SQLException::class)
    private fun fetchInspectionProblemFor(inspectionFormLocationProblemId: Int, inspectionFormLocationId: Int, inspectionId: Int, propertyId: Int): ModelInspectionProblem? {
        var modelInspectionProblem: ModelInspectionProblem? = null

        val queryBuilder = dao.queryBuilder()
        val inspectionLocationQueryBuilder = InspectionLocationDao.dao.queryBuilder()

        // Problems are filtered by form problem id and property, locations by inspection, property
        // and form location; the first joined row is returned, or null.
        queryBuilder.where().eq("inspectionFormLocationProblemId", inspectionFormLocationProblemId).and().eq("propertyId", propertyId)
        inspectionLocationQueryBuilder.where().eq("objInspection", inspectionId).and().eq("propertyId", propertyId).and().eq("inspectionFormLocationId", inspectionFormLocationId)

        modelInspectionProblem = queryBuilder.leftJoin(inspectionLocationQueryBuilder).queryForFirst()

        return modelInspectionProblem
    }

    fun fetchInspectionProblemFor(inspectionFormLocationProblemId: Int): ModelInspectionProblem? {
        var modelInspectionProblem: ModelInspectionProblem? = null
        val queryBuilder = dao.queryBuilder()
        // The argument is compared with the row's id column, not a form problem id; null when no
        // row has it.
        modelInspectionProblem = queryBuilder.where().eq("id", inspectionFormLocationProblemId).queryForFirst()

        return modelInspectionProblem
    }

    @Throws(SQLException::class)
    private fun updateInspectionProblemFor(modelExistingProblem: ModelInspectionProblem, modelInspectionProblem: ModelInspectionProblem) {
        val inspectionProblem = modelInspectionProblem
        // Only these four fields move onto the stored row; its other columns keep their stored
        // values.
        modelExistingProblem.note = inspectionProblem.note
        modelExistingProblem.isFailed = inspectionProblem.isFailed
        modelExistingProblem.problemName = inspectionProblem.problemName
        modelExistingProblem.orderNum = inspectionProblem.orderNum
        dao.update(modelExistingProblem)
    }
}
