/*
 * Registers NewFiltersViewModel_AssistedFactory in Dagger's map of ViewModel factories, keyed by
 * the string form of the ViewModel's fully qualified class name.
 */
package com.eldevo.facilities.screens.filters.newfilters;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface NewFiltersViewModel_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.eldevo.facilities.screens.filters.newfilters.NewFiltersViewModel")
  ViewModelAssistedFactory<? extends ViewModel> bind(NewFiltersViewModel_AssistedFactory factory);
}
