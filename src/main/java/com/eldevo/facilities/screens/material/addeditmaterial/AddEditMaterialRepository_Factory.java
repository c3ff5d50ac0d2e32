/*
 * Supplies AddEditMaterialRepository objects through one shared factory. create returns that
 * shared factory, while get and newInstance build a fresh repository on every call.
 */
package com.eldevo.facilities.screens.material.addeditmaterial;

import dagger.internal.Factory;

public final class AddEditMaterialRepository_Factory implements Factory<AddEditMaterialRepository> {
  @Override
  public AddEditMaterialRepository get() {
    return newInstance();
  }

  public static AddEditMaterialRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AddEditMaterialRepository newInstance() {
    return new AddEditMaterialRepository();
  }

  /**
   * The holder class delays building INSTANCE until create first reads it, and class
   * initialization runs only once.
   */
  private static final class InstanceHolder {
    private static final AddEditMaterialRepository_Factory INSTANCE = new AddEditMaterialRepository_Factory();
  }
}
