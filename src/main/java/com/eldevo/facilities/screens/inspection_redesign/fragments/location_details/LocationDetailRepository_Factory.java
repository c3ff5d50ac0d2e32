/*
 * Supplies Dagger with LocationDetailRepository objects through one shared factory; get builds a
 * new repository with the no-argument constructor on every call, never caching one.
 */
package com.eldevo.facilities.screens.inspection_redesign.fragments.location_details;

import dagger.internal.Factory;

public final class LocationDetailRepository_Factory implements Factory<LocationDetailRepository> {
  @Override
  public LocationDetailRepository get() {
    return newInstance();
  }

  public static LocationDetailRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LocationDetailRepository newInstance() {
    return new LocationDetailRepository();
  }

  private static final class InstanceHolder {
    /**
     * Created lazily when InstanceHolder is first loaded, so create returns this one factory each
     * time.
     */
    private static final LocationDetailRepository_Factory INSTANCE = new LocationDetailRepository_Factory();
  }
}
