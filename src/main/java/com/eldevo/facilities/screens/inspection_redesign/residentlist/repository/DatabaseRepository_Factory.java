/*
 * Builds DatabaseRepository instances for Dagger from three providers, one each for the
 * inspection, unit and assigned-user DAO types. get() resolves all three providers and passes the
 * results to newInstance, which calls the constructor with the arguments in the same order.
 */
package com.eldevo.facilities.screens.inspection_redesign.residentlist.repository;

import com.eldevo.facilities.models.UpdatedAssignedToUserDao;
import com.eldevo.facilities.models.inspections.UpdateInspectionDao;
import com.eldevo.facilities.models.unit.UpdatedUnitsDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DatabaseRepository_Factory implements Factory<DatabaseRepository> {
  private final Provider<UpdateInspectionDao> inspectionDaoProvider;

  private final Provider<UpdatedUnitsDao> unitDaoProvider;

  private final Provider<UpdatedAssignedToUserDao> assignedToUserDaoProvider;

  public DatabaseRepository_Factory(Provider<UpdateInspectionDao> inspectionDaoProvider,
      Provider<UpdatedUnitsDao> unitDaoProvider,
      Provider<UpdatedAssignedToUserDao> assignedToUserDaoProvider) {
    this.inspectionDaoProvider = inspectionDaoProvider;
    this.unitDaoProvider = unitDaoProvider;
    this.assignedToUserDaoProvider = assignedToUserDaoProvider;
  }

  @Override
  public DatabaseRepository get() {
    // Each call resolves the providers in the order inspection, unit, assigned user, and returns a
    // new repository; whether the DAOs are reused depends on those providers.
    return newInstance(inspectionDaoProvider.get(), unitDaoProvider.get(), assignedToUserDaoProvider.get());
  }

  public static DatabaseRepository_Factory create(
      Provider<UpdateInspectionDao> inspectionDaoProvider,
      Provider<UpdatedUnitsDao> unitDaoProvider,
      Provider<UpdatedAssignedToUserDao> assignedToUserDaoProvider) {
    return new DatabaseRepository_Factory(inspectionDaoProvider, unitDaoProvider, assignedToUserDaoProvider);
  }

  /**
   * Lets a caller that already holds the three DAOs build the repository without Provider
   * wrappers.
   */
  public static DatabaseRepository newInstance(UpdateInspectionDao inspectionDao,
      UpdatedUnitsDao unitDao, UpdatedAssignedToUserDao assignedToUserDao) {
    return new DatabaseRepository(inspectionDao, unitDao, assignedToUserDao);
  }
}
