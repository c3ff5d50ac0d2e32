/*
 * Supplies Dagger with NewFiltersViewModel_AssistedFactory objects. The provider given to the
 * constructor or to create is kept, and each get wraps that same provider in a new assisted
 * factory.
 */
package com.eldevo.facilities.screens.filters.newfilters;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NewFiltersViewModel_AssistedFactory_Factory implements Factory<NewFiltersViewModel_AssistedFactory> {
  private final Provider<NewFiltersRepository> newFiltersRepositoryProvider;

  public NewFiltersViewModel_AssistedFactory_Factory(
      Provider<NewFiltersRepository> newFiltersRepositoryProvider) {
    this.newFiltersRepositoryProvider = newFiltersRepositoryProvider;
  }

  @Override
  public NewFiltersViewModel_AssistedFactory get() {
    // The provider is forwarded unresolved, so building this assisted factory creates no
    // repository; one is requested only when a ViewModel is made.
    return newInstance(newFiltersRepositoryProvider);
  }

  public static NewFiltersViewModel_AssistedFactory_Factory create(
      Provider<NewFiltersRepository> newFiltersRepositoryProvider) {
    return new NewFiltersViewModel_AssistedFactory_Factory(newFiltersRepositoryProvider);
  }

  public static NewFiltersViewModel_AssistedFactory newInstance(
      Provider<NewFiltersRepository> newFiltersRepository) {
    return new NewFiltersViewModel_AssistedFactory(newFiltersRepository);
  }
}
