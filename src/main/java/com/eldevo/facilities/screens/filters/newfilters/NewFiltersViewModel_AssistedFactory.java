/*
 * Builds NewFiltersViewModel objects for the Hilt ViewModel map, pulling a repository from the
 * injected provider whenever create is called.
 */
package com.eldevo.facilities.screens.filters.newfilters;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import javax.inject.Inject;
import javax.inject.Provider;

public final class NewFiltersViewModel_AssistedFactory implements ViewModelAssistedFactory<NewFiltersViewModel> {
  private final Provider<NewFiltersRepository> newFiltersRepository;

  @Inject
  NewFiltersViewModel_AssistedFactory(Provider<NewFiltersRepository> newFiltersRepository) {
    this.newFiltersRepository = newFiltersRepository;
  }

  @Override
  public NewFiltersViewModel create(SavedStateHandle handle) {
    // The handle is not used; a new provider lookup happens per ViewModel, and whether it reuses a
    // repository depends on that binding's scope.
    return new NewFiltersViewModel(newFiltersRepository.get());
  }
}
