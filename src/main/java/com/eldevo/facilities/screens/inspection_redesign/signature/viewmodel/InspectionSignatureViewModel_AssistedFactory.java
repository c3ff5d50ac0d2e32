/*
 * Builds InspectionSignatureViewModel instances for Hilt's ViewModel support, giving each one a
 * repository taken from the injected provider.
 */
package com.eldevo.facilities.screens.inspection_redesign.signature.viewmodel;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import com.eldevo.facilities.screens.inspection_redesign.signature.repository.InspectionSignatureRepository;

import javax.inject.Inject;
import javax.inject.Provider;

public final class InspectionSignatureViewModel_AssistedFactory implements ViewModelAssistedFactory<InspectionSignatureViewModel> {
  /**
   * Held as a Provider so that a repository is requested only when a ViewModel is created, not
   * when this factory is.
   */
  private final Provider<InspectionSignatureRepository> repository;

  @Inject
  InspectionSignatureViewModel_AssistedFactory(Provider<InspectionSignatureRepository> repository) {
    this.repository = repository;
  }

  @Override
  public InspectionSignatureViewModel create(SavedStateHandle handle) {
    return new InspectionSignatureViewModel(repository.get());
  }
}
