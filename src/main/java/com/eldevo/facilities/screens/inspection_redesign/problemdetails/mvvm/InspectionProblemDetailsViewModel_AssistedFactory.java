/*
 * Builds InspectionProblemDetailsViewModel objects for the Hilt ViewModel map, requesting an
 * InspectionProblemDetailsRepository from the injected provider each time create is called.
 */
package com.eldevo.facilities.screens.inspection_redesign.problemdetails.mvvm;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import javax.inject.Inject;
import javax.inject.Provider;

public final class InspectionProblemDetailsViewModel_AssistedFactory implements ViewModelAssistedFactory<InspectionProblemDetailsViewModel> {
  private final Provider<InspectionProblemDetailsRepository> repository;

  @Inject
  InspectionProblemDetailsViewModel_AssistedFactory(
      Provider<InspectionProblemDetailsRepository> repository) {
    this.repository = repository;
  }

  @Override
  public InspectionProblemDetailsViewModel create(SavedStateHandle handle) {
    // The handle is not passed on; each ViewModel receives the provider's current result, so
    // whether repositories are shared depends on how the repository is scoped.
    return new InspectionProblemDetailsViewModel(repository.get());
  }
}
