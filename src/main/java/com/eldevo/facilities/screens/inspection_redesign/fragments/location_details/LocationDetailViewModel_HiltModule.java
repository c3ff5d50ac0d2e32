/*
 * Adds LocationDetailViewModel_AssistedFactory to Dagger's map of ViewModel factories, under a key
 * holding the full package and class name of LocationDetailViewModel.
 */
package com.eldevo.facilities.screens.inspection_redesign.fragments.location_details;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface LocationDetailViewModel_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.eldevo.facilities.screens.inspection_redesign.fragments.location_details.LocationDetailViewModel")
  ViewModelAssistedFactory<? extends ViewModel> bind(LocationDetailViewModel_AssistedFactory factory);
}
