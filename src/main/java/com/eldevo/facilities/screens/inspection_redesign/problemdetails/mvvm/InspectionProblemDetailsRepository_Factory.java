/*
 * Supplies Dagger with InspectionProblemDetailsRepository objects through a single shared factory,
 * whose get calls the no-argument constructor for a fresh repository each time.
 */
package com.eldevo.facilities.screens.inspection_redesign.problemdetails.mvvm;

import dagger.internal.Factory;

public final class InspectionProblemDetailsRepository_Factory implements Factory<InspectionProblemDetailsRepository> {
  @Override
  public InspectionProblemDetailsRepository get() {
    return newInstance();
  }

  public static InspectionProblemDetailsRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static InspectionProblemDetailsRepository newInstance() {
    return new InspectionProblemDetailsRepository();
  }

  private static final class InstanceHolder {
    /**
     * Initialised the first time InstanceHolder is used, so every call to create yields this same
     * factory instance and no other.
     */
    private static final InspectionProblemDetailsRepository_Factory INSTANCE = new InspectionProblemDetailsRepository_Factory();
  }
}
