/*
 * Dagger module that puts the LaborListViewModel assisted factory into the ViewModel factory map,
 * keyed by class name.
 */
package com.eldevo.facilities.screens.labor.list;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface LaborListViewModel_HiltModule {
  /**
   * The key repeats the ViewModel's fully qualified name, so moving or renaming that class needs
   * this string changed as well.
   */
  @Binds
  @IntoMap
  @StringKey("com.eldevo.facilities.screens.labor.list.LaborListViewModel")
  ViewModelAssistedFactory<? extends ViewModel> bind(LaborListViewModel_AssistedFactory factory);
}
