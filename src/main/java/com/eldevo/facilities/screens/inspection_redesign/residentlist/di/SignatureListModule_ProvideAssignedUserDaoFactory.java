/*
 * Supplies the ORMLite Dao for ModelAssignedToUser rows with Integer keys, taken from
 * SignatureListModule.INSTANCE, to Dagger as a Factory.
 */
package com.eldevo.facilities.screens.inspection_redesign.residentlist.di;

import com.eldevo.facilities.models.ModelAssignedToUser;
import com.j256.ormlite.dao.Dao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SignatureListModule_ProvideAssignedUserDaoFactory implements Factory<Dao<ModelAssignedToUser, Integer>> {
  @Override
  public Dao<ModelAssignedToUser, Integer> get() {
    // Delegates to the static method, so injected callers and direct callers go through the same
    // null check.
    return provideAssignedUserDao();
  }

  public static SignatureListModule_ProvideAssignedUserDaoFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Dao<ModelAssignedToUser, Integer> provideAssignedUserDao() {
    // If the module returns null, checkNotNull throws NullPointerException with this message.
    return Preconditions.checkNotNull(SignatureListModule.INSTANCE.provideAssignedUserDao(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private static final class InstanceHolder {
    private static final SignatureListModule_ProvideAssignedUserDaoFactory INSTANCE = new SignatureListModule_ProvideAssignedUserDaoFactory();
  }
}
