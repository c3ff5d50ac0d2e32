/*
 * Adds SearchMaterialViewModel_AssistedFactory to a string-keyed map of view model factories,
 * keyed by the SearchMaterialViewModel class name.
 */
package com.eldevo.facilities.screens.material.searchmaterial;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface SearchMaterialViewModel_HiltModule {
  /**
   * The key string must match the view model's class name exactly, or a lookup by class name will
   * not find this factory.
   */
  @Binds
  @IntoMap
  @StringKey("com.eldevo.facilities.screens.material.searchmaterial.SearchMaterialViewModel")
  ViewModelAssistedFactory<? extends ViewModel> bind(
      SearchMaterialViewModel_AssistedFactory factory);
}
