/*
 * Makes PropertyLoadingViewModel objects with no dependencies: the constructor takes nothing, and
 * create ignores its SavedStateHandle and returns a new view model on each call.
 */
package com.eldevo.facilities.screens.property_loading;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import javax.inject.Inject;

public final class PropertyLoadingViewModel_AssistedFactory implements ViewModelAssistedFactory<PropertyLoadingViewModel> {
  @Inject
  PropertyLoadingViewModel_AssistedFactory() {
  }

  @Override
  public PropertyLoadingViewModel create(SavedStateHandle handle) {
    return new PropertyLoadingViewModel();
  }
}
