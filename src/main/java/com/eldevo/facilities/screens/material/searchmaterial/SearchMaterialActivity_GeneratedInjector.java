/*
 * Declares the one injection entry point for SearchMaterialActivity instances.
 */
package com.eldevo.facilities.screens.material.searchmaterial;

public interface SearchMaterialActivity_GeneratedInjector {
  void injectSearchMaterialActivity(SearchMaterialActivity searchMaterialActivity);
}
