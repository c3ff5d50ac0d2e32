/*
 * Builds a TutorialViewModel for Hilt, taking a TutorialRepository from the injected provider on
 * each create call. The SavedStateHandle argument goes unused.
 */
package com.eldevo.facilities.screens.tutorial;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import javax.inject.Inject;
import javax.inject.Provider;

@SuppressWarnings({ "unchecked", "rawtypes" })
public final class TutorialViewModel_AssistedFactory implements ViewModelAssistedFactory<TutorialViewModel> {
  private final Provider<TutorialRepository> repository;

  @Inject
  TutorialViewModel_AssistedFactory(Provider<TutorialRepository> repository) {
    this.repository = repository;
  }

  @Override
  public TutorialViewModel create(SavedStateHandle arg0) {
    // The repository is resolved per call, so none is obtained before a view model is requested.
    return new TutorialViewModel(repository.get());
  }
}
