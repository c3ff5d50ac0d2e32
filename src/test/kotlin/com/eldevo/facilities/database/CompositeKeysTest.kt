package com.eldevo.facilities.database

import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.models.unit.ModelResident
import com.eldevo.facilities.models.unit.PetInfoDao
import com.eldevo.facilities.models.unit.ResidentDao
import com.eldevo.facilities.models.workorder.picklist.Building
import com.eldevo.facilities.models.workorder.picklist.BuildingDao
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderProblem
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderStatus
import com.eldevo.facilities.models.workorder.picklist.WorkOrderProblemDao
import com.eldevo.facilities.models.workorder.picklist.WorkOrderStatusDao
import com.eldevo.facilities.utils.setCurrentPropertiesInPrefs
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Rows keyed by two ids: pairs whose digits join to the same text (1/23 and 12/3 both give "123")
 * are still stored as two rows by the DAO inserts the sync uses.
 */
@RunWith(AppTestRunner::class)
class CompositeKeysTest {

    private val pairs = listOf(1 to 23, 12 to 3)

    @Test
    fun pairsWithTheSameJoinedDigitsKeepTheirOwnRows() {
        intArrayOf(23, 3).setCurrentPropertiesInPrefs() // several DAOs write nothing without current properties

        WorkOrderStatusDao.insertOrUpdateAllStatuses(pairs.map { (id, property) ->
            ModelWorkOrderStatus().apply { companyStatusId = id; propertyId = property }
        }.toMutableList())
        assertEquals(pairs.toSet(), WorkOrderStatusDao.dao.queryForAll().map { it.companyStatusId to it.propertyId }.toSet())

        WorkOrderProblemDao.insertOrUpdateAllProblems(pairs.map { (id, property) ->
            ModelWorkOrderProblem().apply { companyProblemId = id; propertyId = property }
        })
        assertEquals(pairs.toSet(), WorkOrderProblemDao.dao.queryForAll().map { it.companyProblemId to it.propertyId }.toSet())

        BuildingDao.insertOrUpdateAllPropertyBuildings(pairs.map { (id, property) ->
            Building().apply { buildingId = id.toLong(); propertyId = property }
        }.toMutableList())
        assertEquals(pairs.toSet(), BuildingDao.dao.queryForAll().map { it.buildingId.toInt() to it.propertyId }.toSet())

        // Both residents have a pet with id 5, so the pet keys join to the same digits too.
        pairs.forEach { (customer, property) ->
            ResidentDao.insertResident(ModelResident().apply {
                customerId = customer; propertyId = property
                petInfo = JsonArray().apply { add(JsonObject().apply { addProperty("id", 5) }) }
            })
        }
        assertEquals(pairs.toSet(), ResidentDao.dao.queryForAll().map { it.customerId to it.propertyId }.toSet())
        val end = System.currentTimeMillis() + 10_000 // pets are saved on a background coroutine
        while (PetInfoDao.dao.countOf() < 2 && System.currentTimeMillis() < end) Thread.sleep(50)
        assertEquals(pairs.toSet(), PetInfoDao.dao.queryForAll().map { it.customerId to it.propertyId }.toSet())
    }
}
