/*
 * Makes SearchMaterialViewModel objects on demand, asking the repository provider for a
 * SearchMaterialRepository on each create call; the SavedStateHandle argument is ignored.
 */
package com.eldevo.facilities.screens.material.searchmaterial;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import javax.inject.Inject;
import javax.inject.Provider;

public final class SearchMaterialViewModel_AssistedFactory implements ViewModelAssistedFactory<SearchMaterialViewModel> {
  private final Provider<SearchMaterialRepository> repository;

  @Inject
  SearchMaterialViewModel_AssistedFactory(Provider<SearchMaterialRepository> repository) {
    this.repository = repository;
  }

  @Override
  public SearchMaterialViewModel create(SavedStateHandle handle) {
    // Resolving the repository here, not at construction, means each view model gets whatever the
    // provider returns then.
    return new SearchMaterialViewModel(repository.get());
  }
}
