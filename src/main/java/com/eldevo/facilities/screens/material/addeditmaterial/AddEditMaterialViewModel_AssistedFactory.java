/*
 * Makes AddEditMaterialViewModel objects on demand, asking the repository provider for an
 * AddEditMaterialRepository on each create call; the SavedStateHandle argument is ignored.
 */
package com.eldevo.facilities.screens.material.addeditmaterial;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import javax.inject.Inject;
import javax.inject.Provider;

public final class AddEditMaterialViewModel_AssistedFactory implements ViewModelAssistedFactory<AddEditMaterialViewModel> {
  private final Provider<AddEditMaterialRepository> repository;

  @Inject
  AddEditMaterialViewModel_AssistedFactory(Provider<AddEditMaterialRepository> repository) {
    this.repository = repository;
  }

  @Override
  public AddEditMaterialViewModel create(SavedStateHandle handle) {
    // Resolving the repository here, not at construction, means each view model receives whatever
    // the provider returns at creation time.
    return new AddEditMaterialViewModel(repository.get());
  }
}
