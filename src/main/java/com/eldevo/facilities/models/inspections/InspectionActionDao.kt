/*
 * Saves a problem's actions with ORMLite and reads them back. Each action in the problem's list is
 * linked to that problem and its property, then looked up by action id within the same problem,
 * location and inspection. A match is updated in place; otherwise a new row is created. A separate
 * query returns one problem's selected actions.
 */
package com.eldevo.facilities.models.inspections

import com.eldevo.facilities.database.EFDatabaseHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.QueryBuilder
import java.sql.SQLException

object InspectionActionDao {
    /**
     * Shared by every method here and created when the object is first used.
     */
    val dao: Dao<ModelInspectionAction, Int?> = EFDatabaseHelper.getDao(ModelInspectionAction::class.java)

    @Throws(SQLException::class)
    fun insertOrUpdateInspectionActions(inspectionProblem: ModelInspectionProblem?) {
        // A null problem or a null action list writes nothing and throws nothing.
        if (inspectionProblem != null) {
            val actionList = inspectionProblem.actionList

            if (actionList != null) {
                for (action in actionList) {
                    // These links are set before the lookup, so a newly created row is stored with
                    // its parent problem and property.
                    action.modelInspectionProblem = inspectionProblem
                    action.propertyId = inspectionProblem.propertyId
                    // Both `!!` throw NullPointerException when the problem has no location or the
                    // location has no inspection.
                    val dbAction: ModelInspectionAction? = fetchInspectionActionFor(
                        action.actionId, inspectionProblem.propertyId,
                        inspectionProblem.inspectionFormLocationProblemId,
                        inspectionProblem.modelInspectionLocation?.inspectionFormLocationId!!,
                        inspectionProblem.modelInspectionLocation?.modelInspection?.inspectionId!!
                    )

                    // Updating the fetched row keeps its existing database id, so a second save
                    // does not add a duplicate.
                    if (dbAction != null) updateInspectionActionFor(dbAction, action)
                    else dao.create(action)
                }
            }
        }
    }

    @Throws(SQLException::class)
    private fun updateInspectionActionFor(
        existingAction: ModelInspectionAction,
        inspectionAction: ModelInspectionAction
    ) {
        // Only these three fields are copied, so every other stored field of the existing row
        // keeps its value.
        existingAction.actionId = inspectionAction.actionId
        existingAction.name = inspectionAction.name
        existingAction.isSelected = inspectionAction.isSelected
        dao.update(existingAction)
    }

    // Matches the action within its problem and location so the same action id on another inspection is not reused
    @Throws(SQLException::class)
    private fun fetchInspectionActionFor(
        actionId: Int, propertyId: Int,
        inspectionFormLocationProblemId: Int, inspectionFormLocationId: Int, inspectionId: Int
    ): ModelInspectionAction? {
        val tempActionQueryBuilder = dao.queryBuilder()
        tempActionQueryBuilder.where().eq("actionId", actionId).and().eq("propertyId", propertyId)

        val tempProblemQueryBuilder: QueryBuilder<ModelInspectionProblem?, Int?>? =
            InspectionProblemDao.dao.queryBuilder()
        tempProblemQueryBuilder!!.where().eq("inspectionFormLocationProblemId", inspectionFormLocationProblemId)
            .and().eq("propertyId", propertyId)

        val tempLocationQueryBuilder = InspectionLocationDao.dao.queryBuilder()
        tempLocationQueryBuilder.where().eq("objInspection", inspectionId).and().eq(
            "inspectionFormLocationId", inspectionFormLocationId
        ).and()
            .eq("propertyId", propertyId)

        // The joins chain action to problem to location, so all three builders' conditions must
        // hold; `queryForFirst` returns null when nothing matches.
        tempProblemQueryBuilder.leftJoin(tempLocationQueryBuilder)
        tempActionQueryBuilder.leftJoin(tempProblemQueryBuilder)

        return tempActionQueryBuilder.queryForFirst()
    }

    /**
     * Unselected actions are left out, and the result is an empty list when the problem has none.
     */
    fun fetchInspectionActionsByInspectionProblem(inspectionProblemId: Int): MutableList<ModelInspectionAction> {
        return dao.queryBuilder().where()
            .eq("ObjInspectionProblem", inspectionProblemId).and()
            .eq("isSelected", true).query()
    }
}
