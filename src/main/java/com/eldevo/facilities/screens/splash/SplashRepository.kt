/*
 * Stateless singleton through which the splash view model reaches app data, forwarding each call
 * unchanged to shared objects such as UserRepository, PropertyRepository, WorkOrderRepository,
 * ParsingRepository and CheckForUpdateApi. It keeps nothing itself, so every answer reflects what
 * those objects hold at call time. Any ordering between calls comes from the view model.
 */
package com.eldevo.facilities.screens.splash

import com.eldevo.facilities.commonapis.CheckForUpdateApi
import com.eldevo.facilities.database.ParsingRepository
import com.eldevo.facilities.database.PropertyRepository
import com.eldevo.facilities.database.UserRepository
import com.eldevo.facilities.database.WorkOrderRepository
import com.eldevo.facilities.models.ModelUser
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SplashRepository @Inject constructor() {

    fun isUserLoggedIn(): Boolean {
        return UserRepository.isUserLoggedIn()
    }

    fun isSinglePropertyAssigned(): Boolean {
        return UserRepository.isSinglePropertyAssigned()
    }

    fun hasSelectedAnyProperties(): Boolean {
        return UserRepository.hasSelectedAnyProperties()
    }

    fun hasViewedTutorialScreens(): Boolean {
        return UserRepository.hasViewedTutorialScreens()
    }

    fun fetchLoggedInUser(): ModelUser? {
        return UserRepository.fetchLoggedInUser()
    }

    fun updateLocaleToDeviceDefault() {
        UserRepository.updateLocaleToDeviceDefault()
    }

    fun isAllModulesParsingIsCompleted(): Boolean {
        return ParsingRepository.isAllModulesParsingIsCompleted()
    }

    fun setDefaultCrashlyticsKeysIfAvailable() {
        UserRepository.setDefaultCrashlyticsKeysIfAvailable()
    }

    /**
     * Tags the request as coming from ANY_OTHER_SCREEN; there is no splash-specific source.
     */
    fun callCheckForUpdateApi() {
        CheckForUpdateApi.callApi(CheckForUpdateApi.CheckForUpdateFrom.ANY_OTHER_SCREEN)
    }
    /**
     * Used when properties are selected but module parsing is unfinished, so routing then treats
     * the user as having no selection.
     */
    fun clearAllCurrentSelectedProperties() {
        PropertyRepository.clearAllCurrentSelectedProperties()
    }

    fun deleteWorkOrdersExpenseHistoryIfNotHavingEndTime() {
        WorkOrderRepository.deleteWorkOrdersExpenseHistoryIfNotHavingEndTime()
    }
}
