/*
 * Supplies SamlLoginViewModel_AssistedFactory objects to Dagger. create always returns the one
 * shared factory object, while get and newInstance build a new assisted factory on every call,
 * since that factory has no dependencies to pass.
 */
package com.eldevo.facilities.screens.saml_login;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SamlLoginViewModel_AssistedFactory_Factory implements Factory<SamlLoginViewModel_AssistedFactory> {
  @Override
  public SamlLoginViewModel_AssistedFactory get() {
    return newInstance();
  }

  public static SamlLoginViewModel_AssistedFactory_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SamlLoginViewModel_AssistedFactory newInstance() {
    return new SamlLoginViewModel_AssistedFactory();
  }

  // The shared instance is built only when create first loads this holder class, and JVM class
  // initialization makes that happen once.
  private static final class InstanceHolder {
    private static final SamlLoginViewModel_AssistedFactory_Factory INSTANCE = new SamlLoginViewModel_AssistedFactory_Factory();
  }
}
