/*
 * Builds a SplashViewModel for Hilt, taking a SplashRepository from the injected provider on each
 * create call. The SavedStateHandle argument goes unused.
 */
package com.eldevo.facilities.screens.splash;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import javax.inject.Inject;
import javax.inject.Provider;

@SuppressWarnings({ "unchecked", "rawtypes" })
public final class SplashViewModel_AssistedFactory implements ViewModelAssistedFactory<SplashViewModel> {
  private final Provider<SplashRepository> repository;

  @Inject
  SplashViewModel_AssistedFactory(Provider<SplashRepository> repository) {
    this.repository = repository;
  }

  @Override
  public SplashViewModel create(SavedStateHandle arg0) {
    // The repository is resolved here, not in the constructor, so none is obtained until a view
    // model is actually requested.
    return new SplashViewModel(repository.get());
  }
}
