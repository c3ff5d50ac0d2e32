/*
 * Dagger factory for LaborListViewModel_AssistedFactory. It forwards the LaborRepository provider
 * without calling it, so repository creation waits until the assisted factory builds a ViewModel.
 */
package com.eldevo.facilities.screens.labor.list;

import com.eldevo.facilities.screens.labor.LaborRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LaborListViewModel_AssistedFactory_Factory implements Factory<LaborListViewModel_AssistedFactory> {
  private final Provider<LaborRepository> laborRepositoryProvider;

  public LaborListViewModel_AssistedFactory_Factory(
      Provider<LaborRepository> laborRepositoryProvider) {
    this.laborRepositoryProvider = laborRepositoryProvider;
  }

  @Override
  public LaborListViewModel_AssistedFactory get() {
    return newInstance(laborRepositoryProvider);
  }

  public static LaborListViewModel_AssistedFactory_Factory create(
      Provider<LaborRepository> laborRepositoryProvider) {
    return new LaborListViewModel_AssistedFactory_Factory(laborRepositoryProvider);
  }

  public static LaborListViewModel_AssistedFactory newInstance(
      Provider<LaborRepository> laborRepository) {
    return new LaborListViewModel_AssistedFactory(laborRepository);
  }
}
