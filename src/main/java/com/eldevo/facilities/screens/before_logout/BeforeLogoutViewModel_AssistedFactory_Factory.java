/*
 * Supplies BeforeLogoutViewModel_AssistedFactory objects through a shared, stateless factory. The
 * get and newInstance methods both construct a new assisted factory on each call.
 */
package com.eldevo.facilities.screens.before_logout;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BeforeLogoutViewModel_AssistedFactory_Factory implements Factory<BeforeLogoutViewModel_AssistedFactory> {
  @Override
  public BeforeLogoutViewModel_AssistedFactory get() {
    return newInstance();
  }

  public static BeforeLogoutViewModel_AssistedFactory_Factory create() {
    // Returns the single instance from the lazy holder, so callers of create share one factory
    // object.
    return InstanceHolder.INSTANCE;
  }

  public static BeforeLogoutViewModel_AssistedFactory newInstance() {
    return new BeforeLogoutViewModel_AssistedFactory();
  }

  private static final class InstanceHolder {
    private static final BeforeLogoutViewModel_AssistedFactory_Factory INSTANCE = new BeforeLogoutViewModel_AssistedFactory_Factory();
  }
}
