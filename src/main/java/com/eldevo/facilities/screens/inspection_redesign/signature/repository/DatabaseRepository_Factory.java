/*
 * Dagger factory for DatabaseRepository. It keeps a Provider of UpdateInspectionDao, and on each
 * get() it asks that provider for a DAO and builds a new repository around it.
 */
package com.eldevo.facilities.screens.inspection_redesign.signature.repository;

import com.eldevo.facilities.models.inspections.UpdateInspectionDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DatabaseRepository_Factory implements Factory<DatabaseRepository> {
  private final Provider<UpdateInspectionDao> inspectionDaoProvider;

  public DatabaseRepository_Factory(Provider<UpdateInspectionDao> inspectionDaoProvider) {
    this.inspectionDaoProvider = inspectionDaoProvider;
  }

  /**
   * Nothing is cached here, so every call builds a new DatabaseRepository. Whether the DAO is
   * shared depends on the provider's own scope.
   */
  @Override
  public DatabaseRepository get() {
    return newInstance(inspectionDaoProvider.get());
  }

  public static DatabaseRepository_Factory create(
      Provider<UpdateInspectionDao> inspectionDaoProvider) {
    return new DatabaseRepository_Factory(inspectionDaoProvider);
  }

  public static DatabaseRepository newInstance(UpdateInspectionDao inspectionDao) {
    return new DatabaseRepository(inspectionDao);
  }
}
