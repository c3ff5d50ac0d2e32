/*
 * Dagger module that adds the InspectionSignatureViewModel assisted factory to a map of ViewModel
 * factories keyed by class name.
 */
package com.eldevo.facilities.screens.inspection_redesign.signature.viewmodel;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface InspectionSignatureViewModel_HiltModule {
  /**
   * The key is the ViewModel's fully qualified class name. Renaming or moving that class leaves
   * this string stale.
   */
  @Binds
  @IntoMap
  @StringKey("com.eldevo.facilities.screens.inspection_redesign.signature.viewmodel.InspectionSignatureViewModel")
  ViewModelAssistedFactory<? extends ViewModel> bind(InspectionSignatureViewModel_AssistedFactory factory);
}
