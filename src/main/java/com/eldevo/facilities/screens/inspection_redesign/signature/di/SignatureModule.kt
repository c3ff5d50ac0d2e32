package com.eldevo.facilities.screens.inspection_redesign.signature.di

import com.eldevo.facilities.EFApplication
import dagger.Module
import dagger.Provides

@Module
object SignatureModule {

    /**
     * Hands out the application singleton from EFApplication.instance instead of building one.
     */
    @Provides
    fun getApplication(): EFApplication {
        return EFApplication.instance
    }
}
