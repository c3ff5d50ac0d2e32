/*
 * Builds BeforeLogoutViewModel for the Hilt ViewModel map.
 */
package com.eldevo.facilities.screens.before_logout;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import javax.inject.Inject;

public final class BeforeLogoutViewModel_AssistedFactory implements ViewModelAssistedFactory<BeforeLogoutViewModel> {
  @Inject
  BeforeLogoutViewModel_AssistedFactory() {
  }

  @Override
  public BeforeLogoutViewModel create(SavedStateHandle handle) {
    // Ignores the SavedStateHandle, because the ViewModel's constructor takes no arguments.
    return new BeforeLogoutViewModel();
  }
}
