/*
 * Dagger factory that builds InspectionSignatureViewModel_AssistedFactory. Unlike the repository
 * factories, it hands over the repository Provider itself instead of calling get(), so no
 * repository is built here. A repository is built each time the assisted factory creates a
 * ViewModel.
 */
package com.eldevo.facilities.screens.inspection_redesign.signature.viewmodel;

import com.eldevo.facilities.screens.inspection_redesign.signature.repository.InspectionSignatureRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InspectionSignatureViewModel_AssistedFactory_Factory implements Factory<InspectionSignatureViewModel_AssistedFactory> {
  private final Provider<InspectionSignatureRepository> repositoryProvider;

  public InspectionSignatureViewModel_AssistedFactory_Factory(
      Provider<InspectionSignatureRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public InspectionSignatureViewModel_AssistedFactory get() {
    return newInstance(repositoryProvider);
  }

  public static InspectionSignatureViewModel_AssistedFactory_Factory create(
      Provider<InspectionSignatureRepository> repositoryProvider) {
    return new InspectionSignatureViewModel_AssistedFactory_Factory(repositoryProvider);
  }

  /**
   * Static path for building the assisted factory from an existing provider, without an instance
   * of this class.
   */
  public static InspectionSignatureViewModel_AssistedFactory newInstance(
      Provider<InspectionSignatureRepository> repository) {
    return new InspectionSignatureViewModel_AssistedFactory(repository);
  }
}
