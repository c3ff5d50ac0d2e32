/*
 * Creates UpdateInspectionDao objects from a Provider of the ormlite Dao for ModelInspection keyed
 * by Integer. The get method resolves the provider and hands the Dao to newInstance, and the
 * static create method builds the factory around a given provider.
 */
package com.eldevo.facilities.models.inspections;

import com.j256.ormlite.dao.Dao;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UpdateInspectionDao_Factory implements Factory<UpdateInspectionDao> {
  private final Provider<Dao<ModelInspection, Integer>> inspectionDaoProvider;

  public UpdateInspectionDao_Factory(
      Provider<Dao<ModelInspection, Integer>> inspectionDaoProvider) {
    this.inspectionDaoProvider = inspectionDaoProvider;
  }

  @Override
  public UpdateInspectionDao get() {
    // Calls the provider again on every get, so a new UpdateInspectionDao wraps whatever Dao the
    // provider returns at that moment.
    return newInstance(inspectionDaoProvider.get());
  }

  public static UpdateInspectionDao_Factory create(
      Provider<Dao<ModelInspection, Integer>> inspectionDaoProvider) {
    return new UpdateInspectionDao_Factory(inspectionDaoProvider);
  }

  public static UpdateInspectionDao newInstance(Dao<ModelInspection, Integer> inspectionDao) {
    return new UpdateInspectionDao(inspectionDao);
  }
}
