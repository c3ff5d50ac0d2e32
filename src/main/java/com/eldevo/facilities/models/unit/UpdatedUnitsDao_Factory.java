/*
 * Produces UpdatedUnitsDao objects. get resolves the injected Provider of the ModelUnits Dao and
 * passes the result to newInstance, which constructs the wrapper. create only stores the provider
 * and does not resolve it.
 */
package com.eldevo.facilities.models.unit;

import com.j256.ormlite.dao.Dao;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UpdatedUnitsDao_Factory implements Factory<UpdatedUnitsDao> {
  private final Provider<Dao<ModelUnits, Integer>> unitDaoProvider;

  public UpdatedUnitsDao_Factory(Provider<Dao<ModelUnits, Integer>> unitDaoProvider) {
    this.unitDaoProvider = unitDaoProvider;
  }

  @Override
  public UpdatedUnitsDao get() {
    // Every call builds a new UpdatedUnitsDao.
    return newInstance(unitDaoProvider.get());
  }

  public static UpdatedUnitsDao_Factory create(Provider<Dao<ModelUnits, Integer>> unitDaoProvider) {
    return new UpdatedUnitsDao_Factory(unitDaoProvider);
  }

  public static UpdatedUnitsDao newInstance(Dao<ModelUnits, Integer> unitDao) {
    return new UpdatedUnitsDao(unitDao);
  }
}
