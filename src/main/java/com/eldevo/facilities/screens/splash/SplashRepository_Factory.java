/*
 * Provides SplashRepository objects to Dagger. create hands out one shared factory, and each get
 * or newInstance call constructs a new repository with its no-argument constructor.
 */
package com.eldevo.facilities.screens.splash;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class SplashRepository_Factory implements Factory<SplashRepository> {
  @Override
  public SplashRepository get() {
    return newInstance();
  }

  public static SplashRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SplashRepository newInstance() {
    return new SplashRepository();
  }

  // The shared factory is built once, when create first loads this holder class.
  private static final class InstanceHolder {
    private static final SplashRepository_Factory INSTANCE = new SplashRepository_Factory();
  }
}
