/*
 * Supplies the ORMLite Dao for ModelUnits with Integer keys from SignatureListModule.INSTANCE to
 * Dagger as a Factory.
 */
package com.eldevo.facilities.screens.inspection_redesign.residentlist.di;

import com.eldevo.facilities.models.unit.ModelUnits;
import com.j256.ormlite.dao.Dao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SignatureListModule_ProvideUnitDaoFactory implements Factory<Dao<ModelUnits, Integer>> {
  @Override
  public Dao<ModelUnits, Integer> get() {
    return provideUnitDao();
  }

  public static SignatureListModule_ProvideUnitDaoFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Dao<ModelUnits, Integer> provideUnitDao() {
    // checkNotNull throws NullPointerException with this message rather than let a null Dao reach
    // injection targets.
    return Preconditions.checkNotNull(SignatureListModule.INSTANCE.provideUnitDao(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * A single instance is created lazily, which works because create() takes no arguments.
   */
  private static final class InstanceHolder {
    private static final SignatureListModule_ProvideUnitDaoFactory INSTANCE = new SignatureListModule_ProvideUnitDaoFactory();
  }
}
