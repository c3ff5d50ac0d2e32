/*
 * Supplies the ORMLite Dao for ModelInspection with Integer keys from SignatureListModule.INSTANCE
 * to Dagger, and fails on a null result.
 */
package com.eldevo.facilities.screens.inspection_redesign.residentlist.di;

import com.eldevo.facilities.models.inspections.ModelInspection;
import com.j256.ormlite.dao.Dao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SignatureListModule_ProvideInspectionDaoFactory implements Factory<Dao<ModelInspection, Integer>> {
  @Override
  public Dao<ModelInspection, Integer> get() {
    return provideInspectionDao();
  }

  public static SignatureListModule_ProvideInspectionDaoFactory create() {
    // Returns the shared holder instance; the factory keeps no state, so one object serves every
    // caller.
    return InstanceHolder.INSTANCE;
  }

  public static Dao<ModelInspection, Integer> provideInspectionDao() {
    // Each call reaches the module again, and the null check throws instead of passing null on.
    return Preconditions.checkNotNull(SignatureListModule.INSTANCE.provideInspectionDao(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private static final class InstanceHolder {
    private static final SignatureListModule_ProvideInspectionDaoFactory INSTANCE = new SignatureListModule_ProvideInspectionDaoFactory();
  }
}
