/*
 * Supplies Dagger with NewFiltersRepository objects through a single shared factory, whose get
 * calls the no-argument constructor for a new repository every time.
 */
package com.eldevo.facilities.screens.filters.newfilters;

import dagger.internal.Factory;

public final class NewFiltersRepository_Factory implements Factory<NewFiltersRepository> {
  @Override
  public NewFiltersRepository get() {
    return newInstance();
  }

  public static NewFiltersRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NewFiltersRepository newInstance() {
    return new NewFiltersRepository();
  }

  private static final class InstanceHolder {
    /**
     * Initialised on first access to InstanceHolder, so create never builds more than this one
     * factory.
     */
    private static final NewFiltersRepository_Factory INSTANCE = new NewFiltersRepository_Factory();
  }
}
