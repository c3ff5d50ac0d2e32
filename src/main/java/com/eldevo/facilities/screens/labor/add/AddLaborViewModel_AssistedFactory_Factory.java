/*
 * Dagger factory for AddLaborViewModel_AssistedFactory. It passes the LaborRepository provider
 * through unchanged, so no repository is built until a ViewModel is actually made.
 */
package com.eldevo.facilities.screens.labor.add;

import com.eldevo.facilities.screens.labor.LaborRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddLaborViewModel_AssistedFactory_Factory implements Factory<AddLaborViewModel_AssistedFactory> {
  private final Provider<LaborRepository> laborRepositoryProvider;

  public AddLaborViewModel_AssistedFactory_Factory(Provider<LaborRepository> laborRepositoryProvider) {
    this.laborRepositoryProvider = laborRepositoryProvider;
  }

  @Override
  public AddLaborViewModel_AssistedFactory get() {
    return newInstance(laborRepositoryProvider);
  }

  public static AddLaborViewModel_AssistedFactory_Factory create(
      Provider<LaborRepository> laborRepositoryProvider) {
    return new AddLaborViewModel_AssistedFactory_Factory(laborRepositoryProvider);
  }

  public static AddLaborViewModel_AssistedFactory newInstance(
      Provider<LaborRepository> laborRepository) {
    return new AddLaborViewModel_AssistedFactory(laborRepository);
  }
}
