/*
 * Supplies Dagger bindings for the resident signature list: ORMLite DAOs from EFDatabaseHelper for
 * inspections, units and assigned users, the application instance, and an ApiRequests Retrofit
 * service. The bindings are unscoped, so each injection builds a new service: the ApiBuilder's
 * OkHttp builder gets bearer-auth and user-agent interceptors, the base URL is built from stored
 * preferences, and Retrofit gets an RxJava2 call adapter before the interface is created.
 */
package com.eldevo.facilities.screens.inspection_redesign.residentlist.di

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.unit.ModelUnits
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.network.ApiRequests
import com.eldevo.facilities.network.BearerAuthenticationInterceptor
import com.eldevo.facilities.network.UserAgentInterceptor
import com.j256.ormlite.dao.Dao
import com.pixplicity.easyprefs.library.Prefs

import dagger.Module
import dagger.Provides

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

@Module
object SignatureListModule {

    @Provides
    fun provideInspectionDao(): Dao<ModelInspection, Int> {
        return EFDatabaseHelper.getDao(ModelInspection::class.java)
    }

    @Provides
    fun provideUnitDao(): Dao<ModelUnits, Int> {
        return EFDatabaseHelper.getDao(ModelUnits::class.java)
    }

    @Provides
    fun provideAssignedUserDao(): Dao<ModelAssignedToUser, Int> {
        return EFDatabaseHelper.getDao(ModelAssignedToUser::class.java)
    }

    @Provides
    fun getApplication(): EFApplication? {
        return EFApplication.instance
    }

    @Provides
    fun provideAPIBuilder(): ApiRequests {

        val mInstance = ApiBuilder()
        val apiDomain: String? = null

        // Both interceptors must be added before httpClientBuilder.build() runs below, because the
        // built client only carries the interceptors present at that moment.
        mInstance.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
        mInstance.httpClientBuilder.addInterceptor(UserAgentInterceptor())

        // This is dynamic because the user CAN specify which domain to access the API through
        var baseUrl = "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") + "." + Prefs.getString(
            "KEY_CLOUD_DOMAIN",
            "cloud.example"
        ) + "/api/em/"

        if (!apiDomain.isNullOrEmpty()) {
            baseUrl = apiDomain
        }

        mInstance.retrofitBuilder.baseUrl(baseUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())

        if (baseUrl.substringAfter("://").substringBefore("/").substringBefore(":").endsWith(".lcl")) {
            mInstance.retrofitBuilder.client(mInstance.unsafeOkHttpClient)
        } else {
            mInstance.retrofitBuilder.client(mInstance.httpClientBuilder.build())
        }

        // The base URL has to be set before this call, since Retrofit's builder throws when it is
        // missing.
        val retrofit: Retrofit = mInstance.retrofitBuilder.build()

        return retrofit.create(ApiRequests::class.java)
    }

}
