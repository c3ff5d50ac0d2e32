/*
 * Builds UpdatedAssignedToUserDao instances from an injected Provider of the ormlite Dao for
 * ModelAssignedToUser. Each get call resolves the provider and passes the Dao to newInstance.
 * Whether that Dao is shared between calls depends on the provider's own scope.
 */
package com.eldevo.facilities.models;

import com.j256.ormlite.dao.Dao;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UpdatedAssignedToUserDao_Factory implements Factory<UpdatedAssignedToUserDao> {
  private final Provider<Dao<ModelAssignedToUser, Integer>> unitDaoProvider;

  public UpdatedAssignedToUserDao_Factory(
      Provider<Dao<ModelAssignedToUser, Integer>> unitDaoProvider) {
    this.unitDaoProvider = unitDaoProvider;
  }

  @Override
  public UpdatedAssignedToUserDao get() {
    // Resolves the provider on every call, so each call returns a new wrapper object.
    return newInstance(unitDaoProvider.get());
  }

  public static UpdatedAssignedToUserDao_Factory create(
      Provider<Dao<ModelAssignedToUser, Integer>> unitDaoProvider) {
    return new UpdatedAssignedToUserDao_Factory(unitDaoProvider);
  }

  public static UpdatedAssignedToUserDao newInstance(
      Dao<ModelAssignedToUser, Integer> unitDao) {
    return new UpdatedAssignedToUserDao(unitDao);
  }
}
