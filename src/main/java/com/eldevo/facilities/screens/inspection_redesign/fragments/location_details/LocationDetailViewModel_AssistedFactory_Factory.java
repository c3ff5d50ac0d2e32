/*
 * Supplies Dagger with LocationDetailViewModel_AssistedFactory objects. The constructor or create
 * stores one repository provider, and every get passes that same provider to a new assisted
 * factory.
 */
package com.eldevo.facilities.screens.inspection_redesign.fragments.location_details;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationDetailViewModel_AssistedFactory_Factory implements Factory<LocationDetailViewModel_AssistedFactory> {
  private final Provider<LocationDetailRepository> repositoryProvider;

  public LocationDetailViewModel_AssistedFactory_Factory(
      Provider<LocationDetailRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public LocationDetailViewModel_AssistedFactory get() {
    // Forwards the provider rather than a repository, so no LocationDetailRepository is built
    // until a ViewModel is created.
    return newInstance(repositoryProvider);
  }

  public static LocationDetailViewModel_AssistedFactory_Factory create(
      Provider<LocationDetailRepository> repositoryProvider) {
    return new LocationDetailViewModel_AssistedFactory_Factory(repositoryProvider);
  }

  public static LocationDetailViewModel_AssistedFactory newInstance(
      Provider<LocationDetailRepository> repository) {
    return new LocationDetailViewModel_AssistedFactory(repository);
  }
}
