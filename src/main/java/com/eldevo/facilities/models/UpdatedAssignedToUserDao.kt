/*
 * Looks up the assigned-to record for the logged-in company employee at a given property by
 * passing the current employee id to AssignedToUsersDao.
 */
package com.eldevo.facilities.models

import com.eldevo.facilities.utils.getLoggedInCompanyEmployeeId
import com.j256.ormlite.dao.Dao
import javax.inject.Inject

class UpdatedAssignedToUserDao @Inject constructor(
    private val unitDao: Dao<ModelAssignedToUser, Int>
) {
    fun fetchCurrentLoggedInAssignedToUserByPropertyId(propertyId: Int): ModelAssignedToUser? {
        return AssignedToUsersDao.fetchAssignedToUserById(
            getLoggedInCompanyEmployeeId(),
            propertyId
        )
    }
}
