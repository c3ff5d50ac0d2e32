/*
 * Supplies ResidentSignatureListViewModel_AssistedFactory to Dagger. Unlike the repository
 * factories, it passes on the repository Provider itself rather than a resolved repository, so
 * resolution waits until the assisted factory creates a ViewModel.
 */
package com.eldevo.facilities.screens.inspection_redesign.residentlist.viewmodel;

import com.eldevo.facilities.screens.inspection_redesign.residentlist.repository.ResidentSignatureListRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ResidentSignatureListViewModel_AssistedFactory_Factory implements Factory<ResidentSignatureListViewModel_AssistedFactory> {
  private final Provider<ResidentSignatureListRepository> repositoryProvider;

  public ResidentSignatureListViewModel_AssistedFactory_Factory(
      Provider<ResidentSignatureListRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ResidentSignatureListViewModel_AssistedFactory get() {
    // Passes the provider on unresolved, so no repository is built when this factory is created.
    return newInstance(repositoryProvider);
  }

  public static ResidentSignatureListViewModel_AssistedFactory_Factory create(
      Provider<ResidentSignatureListRepository> repositoryProvider) {
    return new ResidentSignatureListViewModel_AssistedFactory_Factory(repositoryProvider);
  }

  public static ResidentSignatureListViewModel_AssistedFactory newInstance(
      Provider<ResidentSignatureListRepository> repositoryProvider) {
    // Each call yields a new assisted factory that shares the same repository provider.
    return new ResidentSignatureListViewModel_AssistedFactory(repositoryProvider);
  }
}
