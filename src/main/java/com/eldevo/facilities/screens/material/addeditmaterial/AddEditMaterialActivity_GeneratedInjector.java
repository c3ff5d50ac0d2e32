/*
 * Declares the one injection entry point for AddEditMaterialActivity instances.
 */
package com.eldevo.facilities.screens.material.addeditmaterial;

public interface AddEditMaterialActivity_GeneratedInjector {
  void injectAddEditMaterialActivity(AddEditMaterialActivity addEditMaterialActivity);
}
