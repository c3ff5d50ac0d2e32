/*
 * Reads and writes the local user table through an ORMLite DAO that is fetched once from the
 * database helper. The logged-in user is found by the userId column. Lookups and updates for a
 * given id match the companyEmployeeId column instead. insertOrUpdateUser merges a server result
 * with any stored row for the same employee, so the stored walkthrough flag and a non-empty stored
 * locale survive a refresh. It also copies the chosen locale into Prefs.
 */
package com.eldevo.facilities.models

import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.network.response.Result
import com.eldevo.facilities.utils.getLoggedInUserId
import com.j256.ormlite.dao.Dao
import com.pixplicity.easyprefs.library.Prefs

object UserDao {
    val dao: Dao<ModelUser, Int> = EFDatabaseHelper.getDao(ModelUser::class.java)

    fun fetchLoggedInUser(): ModelUser? {
        return dao.queryBuilder().where().eq("userId", getLoggedInUserId()).queryForFirst()
    }

    fun fetchLoggedUserName(): String {
        val user = fetchLoggedInUser()
        // When no user is stored, both templates print the text null, so the result is "null
        // null".
        return "${user?.firstName} ${user?.lastName}"
    }

    private fun fetchUserFor(userId: Int): ModelUser? {
        return dao.queryBuilder().where().eq("companyEmployeeId", userId).queryForFirst()
    }

    fun updateUserLanguage(userId: Int, userPreferredLocale: String) {
        val updateBuilder = dao.updateBuilder()
        val where = updateBuilder.where()
        where.eq("companyEmployeeId", userId)
        updateBuilder.updateColumnValue("userPreferredLocale", userPreferredLocale)
        updateBuilder.update()
    }

    fun updateHasViewedTutorialScreens(userId: Int, hasViewedTutorialScreens: Boolean) {
        val updateBuilder = dao.updateBuilder()
        val where = updateBuilder.where()
        where.eq("companyEmployeeId", userId)
        updateBuilder.updateColumnValue("hasViewedWalkthroughScreens", hasViewedTutorialScreens)
        updateBuilder.update()
    }

    fun insertOrUpdateUser(userResult: Result) {
        val user = fetchUserFor(userResult.companyEmployeeId)
        // The value stays "en" only when there is no stored row and the server locale is empty or
        // not in appSupportedLocales.
        var userPreferredLocale = "en"
        val newUser = ModelUser().apply {
            companyEmployeeId = userResult.companyEmployeeId
            userId = userResult.userId
            userName = userResult.userName
            companyId = userResult.cId
            companyName = userResult.companyName
            firstName = userResult.firstName
            lastName = userResult.lastName
            user?.let {
                hasViewedWalkthroughScreens = it.hasViewedWalkthroughScreens
                // A non-empty stored locale wins. Otherwise the server value is used even if it is
                // empty, because this branch does not check appSupportedLocales.
                userPreferredLocale = if (it.userPreferredLocale.isNotEmpty()) {
                    it.userPreferredLocale
                } else {
                    userResult.userPreferredLocale
                }
            } ?: run {
                if (userResult.userPreferredLocale.isNotEmpty() && appSupportedLocales.contains(
                        userResult.userPreferredLocale
                    )
                ) {
                    userPreferredLocale = userResult.userPreferredLocale
                }
            }
            this.userPreferredLocale = userPreferredLocale
            Prefs.putString("userPreferredLocale", userPreferredLocale)
            userResult.email?.let { this.email = it }
        }

        dao.createOrUpdate(newUser)
    }
}
