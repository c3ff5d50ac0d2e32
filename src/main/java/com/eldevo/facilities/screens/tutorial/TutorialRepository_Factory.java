/*
 * Provides TutorialRepository objects to Dagger. create hands out one shared factory, and each get
 * or newInstance call constructs a new repository with its no-argument constructor.
 */
package com.eldevo.facilities.screens.tutorial;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class TutorialRepository_Factory implements Factory<TutorialRepository> {
  @Override
  public TutorialRepository get() {
    return newInstance();
  }

  public static TutorialRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TutorialRepository newInstance() {
    return new TutorialRepository();
  }

  // The shared factory is built once, when create first loads this holder class.
  private static final class InstanceHolder {
    private static final TutorialRepository_Factory INSTANCE = new TutorialRepository_Factory();
  }
}
