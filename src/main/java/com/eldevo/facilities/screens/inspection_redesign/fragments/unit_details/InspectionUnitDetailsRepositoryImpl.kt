/*
 * Provides data for the inspection unit details screen. Most methods pass straight through to
 * local DAO lookups for inspections, residents, units and property time zones, and give null or an
 * empty list when nothing matches. The one network method builds a Retrofit client on every call
 * from stored preference values. It then sends a maintenance-attachments GET request with the
 * customer and property ids and reports the first customer profile through the caller's lambda, so
 * callers must take the result from that callback rather than from a return value.
 */
package com.eldevo.facilities.screens.inspection_redesign.fragments.unit_details

import com.eldevo.facilities.models.PropertyTimeZoneDao
import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.unit.ModelResident
import com.eldevo.facilities.models.unit.ModelUnits
import com.eldevo.facilities.models.unit.ResidentDao
import com.eldevo.facilities.models.unit.UnitDao
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.network.ApiRequests
import com.eldevo.facilities.network.BearerAuthenticationInterceptor
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.network.UserAgentInterceptor
import com.eldevo.facilities.network.request.ApiMethod
import com.eldevo.facilities.network.request.Authentication
import com.eldevo.facilities.network.request.Params
import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.network.response.CustomerProfile
import com.eldevo.facilities.network.response.ServerResponse
import com.pixplicity.easyprefs.library.Prefs
import retrofit2.Response
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class InspectionUnitDetailsRepositoryImpl : InspectionUnitDetailsContract.Repository {

    override fun fetchInspection(inspectionId: Int): ModelInspection? {
        return InspectionDao.fetchInspectionFor(inspectionId)
    }

    override fun fetchPastResident(customerId: Int, propertyId: Int): ModelResident? {
        return ResidentDao.fetchResidentFor(customerId, propertyId)
    }

    override fun fetchAllCurrentResidentsOfUnit(
        propertyUnitId: Int,
        propertyId: Int
    ): List<ModelResident> {
        // Collects the resident attached to each unit row and skips rows that have none, so the
        // list is empty when no unit has a resident; it keeps the DAO's order and does not remove
        // duplicates.
        var listResidents: MutableList<ModelResident> = mutableListOf()

        val listUnits = UnitDao.fetchAllUnitsOf(propertyUnitId, propertyId)

        for (units in listUnits) {
            if (units.foreignResidentObj != null) {
                listResidents.add(units.foreignResidentObj!!)
            }
        }
        return listResidents
    }


    override fun fetchModelUnit(propertyUnitId: Int, unitSpaceId: Int, propertyId: Int): ModelUnits? {
        return UnitDao.fetchUnitFor(propertyUnitId, unitSpaceId, propertyId)
    }

    override fun fetchPropertyTimeZoneFor(propertyId: Int): String? {
        return PropertyTimeZoneDao.fetchPropertyTimeZoneFor(propertyId)
    }

    override fun loadCustomerProfileImage(
        customerId: Int,
        propertyId: Int,
        onProfileInspectionCallback: (CustomerProfile?) -> Unit
    ) {
        // A new builder and client are made on each call, and both interceptors are added before
        // the client is built so that the built client includes them.
        val apiBuilder = ApiBuilder()
        apiBuilder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
        apiBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())

        val clientEndPoint: String? = null
        val cloudDomain = Prefs.getString("KEY_CLOUD_DOMAIN", "cloud.example")
        val baseURL = "https://${Prefs.getString("KEY_SUB_DO_MAIN", "")}.${cloudDomain}/api/em/"
        apiBuilder.retrofitBuilder.baseUrl((clientEndPoint ?: baseURL))
        apiBuilder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())

        // Local development hosts use the unsafe client
        if (".${cloudDomain}".substringBefore(":").endsWith(".lcl")) {
            // This branch runs when the domain, with a dot added in front and any port cut off,
            // ends in .lcl: host.lcl:8080 becomes .host.lcl and matches, and the added dot lets a
            // bare lcl domain match too.
            apiBuilder.retrofitBuilder.client(apiBuilder.unsafeOkHttpClient)
        } else {
            apiBuilder.retrofitBuilder.client(apiBuilder.httpClientBuilder.build())
        }

        val apiRequests = apiBuilder.retrofitBuilder.build().create(ApiRequests::class.java)
        val authentication = Authentication()
        val method = ApiMethod.Method.GET_MAINTENANCE_ATTACHMENTS
        val params =
            Params(customerId = customerId, propertyId = propertyId)
        val apiMethod = ApiMethod(method, params)


        val request = Request(authentication, method = apiMethod)
        // The call is queued with enqueue below, so this method returns before any profile reaches
        // the lambda.
        val call = apiRequests.sendWorkOrderServerRequest(request)

        val callBack = object : CallBackResponse.CallBack {
            override fun onSuccess(response: Response<ServerResponse>) {
                if (response.body() != null) {
                    val serverResponse = response.body()
                    // Only the first profile in the returned list is passed on, and an empty list
                    // gives null.
                    if (serverResponse?.response?.result?.customerProfiles != null) {
                        val listCustomerProfileImages =
                            serverResponse.response?.result?.customerProfiles!!
                        if(listCustomerProfileImages.isNotEmpty()){
                            onProfileInspectionCallback(listCustomerProfileImages.first())
                        }else{
                            onProfileInspectionCallback(null)
                        }
                    }

                }
            }

            override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                // Any failure that CallBackResponse reports reaches the caller as a null profile.
                onProfileInspectionCallback(null)
            }

        }
        call.enqueue(CallBackResponse(callBack))
    }
}
