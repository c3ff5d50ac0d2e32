/*
 * Adds PropertyLoadingViewModel_AssistedFactory to a string-keyed map of view model factories, so
 * looking up the PropertyLoadingViewModel class name returns this factory.
 */
package com.eldevo.facilities.screens.property_loading;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface PropertyLoadingViewModel_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.eldevo.facilities.screens.property_loading.PropertyLoadingViewModel")
  ViewModelAssistedFactory<? extends ViewModel> bind(
      PropertyLoadingViewModel_AssistedFactory factory);
}
