/*
 * Registers the assisted factory in a Dagger map of ViewModel factories keyed by string.
 */
package com.eldevo.facilities.screens.inspection_redesign.residentlist.viewmodel;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface ResidentSignatureListViewModel_HiltModule {
  /**
   * The key must equal the ViewModel's fully qualified class name for a lookup by that name to
   * find this factory.
   */
  @Binds
  @IntoMap
  @StringKey("com.eldevo.facilities.screens.inspection_redesign.residentlist.viewmodel.ResidentSignatureListViewModel")
  ViewModelAssistedFactory<? extends ViewModel> bind(
      ResidentSignatureListViewModel_AssistedFactory factory);
}
