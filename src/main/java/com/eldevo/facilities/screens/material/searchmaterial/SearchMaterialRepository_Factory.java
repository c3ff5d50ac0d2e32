/*
 * Supplies SearchMaterialRepository objects through one shared factory. create returns that shared
 * factory, while get and newInstance build a new repository on every call.
 */
package com.eldevo.facilities.screens.material.searchmaterial;

import dagger.internal.Factory;

public final class SearchMaterialRepository_Factory implements Factory<SearchMaterialRepository> {
  @Override
  public SearchMaterialRepository get() {
    return newInstance();
  }

  public static SearchMaterialRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SearchMaterialRepository newInstance() {
    return new SearchMaterialRepository();
  }

  /**
   * The holder class delays building INSTANCE until create first reads it, and class
   * initialization runs only once.
   */
  private static final class InstanceHolder {
    private static final SearchMaterialRepository_Factory INSTANCE = new SearchMaterialRepository_Factory();
  }
}
