/*
 * Builds a SamlLoginViewModel for Hilt's view-model lookup. The view model takes no dependencies,
 * so each create call returns a new instance, and the SavedStateHandle argument goes unused.
 */
package com.eldevo.facilities.screens.saml_login;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import javax.inject.Inject;

@SuppressWarnings({ "unchecked", "rawtypes" })
public final class SamlLoginViewModel_AssistedFactory implements ViewModelAssistedFactory<SamlLoginViewModel> {
  @Inject
  SamlLoginViewModel_AssistedFactory() {
  }

  @Override
  public SamlLoginViewModel create(SavedStateHandle arg0) {
    return new SamlLoginViewModel();
  }
}
