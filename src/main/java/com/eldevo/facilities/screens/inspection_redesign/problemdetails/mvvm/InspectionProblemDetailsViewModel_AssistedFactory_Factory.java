/*
 * Supplies Dagger with InspectionProblemDetailsViewModel_AssistedFactory objects. One repository
 * provider, stored by the constructor or by create, is handed unchanged to a new assisted factory
 * on every get.
 */
package com.eldevo.facilities.screens.inspection_redesign.problemdetails.mvvm;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InspectionProblemDetailsViewModel_AssistedFactory_Factory implements Factory<InspectionProblemDetailsViewModel_AssistedFactory> {
  private final Provider<InspectionProblemDetailsRepository> repositoryProvider;

  public InspectionProblemDetailsViewModel_AssistedFactory_Factory(
      Provider<InspectionProblemDetailsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public InspectionProblemDetailsViewModel_AssistedFactory get() {
    // Passing the provider instead of a resolved repository defers building one until the assisted
    // factory's create runs for a ViewModel.
    return newInstance(repositoryProvider);
  }

  public static InspectionProblemDetailsViewModel_AssistedFactory_Factory create(
      Provider<InspectionProblemDetailsRepository> repositoryProvider) {
    return new InspectionProblemDetailsViewModel_AssistedFactory_Factory(repositoryProvider);
  }

  public static InspectionProblemDetailsViewModel_AssistedFactory newInstance(
      Provider<InspectionProblemDetailsRepository> repository) {
    return new InspectionProblemDetailsViewModel_AssistedFactory(repository);
  }
}
