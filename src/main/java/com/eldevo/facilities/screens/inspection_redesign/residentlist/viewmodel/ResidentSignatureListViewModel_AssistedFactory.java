/*
 * Creates ResidentSignatureListViewModel objects for Hilt's ViewModel factory, and takes the
 * repository from an injected provider.
 */
package com.eldevo.facilities.screens.inspection_redesign.residentlist.viewmodel;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import com.eldevo.facilities.screens.inspection_redesign.residentlist.repository.ResidentSignatureListRepository;

import javax.inject.Inject;
import javax.inject.Provider;

public final class ResidentSignatureListViewModel_AssistedFactory implements ViewModelAssistedFactory<ResidentSignatureListViewModel> {
  /**
   * Kept as a Provider so that each created ViewModel gets the repository at the moment it is
   * created.
   */
  private final Provider<ResidentSignatureListRepository> repository;

  @Inject
  ResidentSignatureListViewModel_AssistedFactory(
      Provider<ResidentSignatureListRepository> repository) {
    this.repository = repository;
  }

  @Override
  public ResidentSignatureListViewModel create(SavedStateHandle handle) {
    // The SavedStateHandle is not passed on; only the repository reaches the constructor.
    return new ResidentSignatureListViewModel(repository.get());
  }
}
