/*
 * Supplies PropertyLoadingViewModel_AssistedFactory objects. With nothing to inject, create
 * returns one shared instance of this factory, while get and newInstance build a new assisted
 * factory on every call.
 */
package com.eldevo.facilities.screens.property_loading;

import dagger.internal.Factory;

public final class PropertyLoadingViewModel_AssistedFactory_Factory implements Factory<PropertyLoadingViewModel_AssistedFactory> {
  @Override
  public PropertyLoadingViewModel_AssistedFactory get() {
    return newInstance();
  }

  public static PropertyLoadingViewModel_AssistedFactory_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PropertyLoadingViewModel_AssistedFactory newInstance() {
    return new PropertyLoadingViewModel_AssistedFactory();
  }

  /**
   * The holder class delays building INSTANCE until create first reads it, and class
   * initialization runs only once.
   */
  private static final class InstanceHolder {
    private static final PropertyLoadingViewModel_AssistedFactory_Factory INSTANCE = new PropertyLoadingViewModel_AssistedFactory_Factory();
  }
}
