/*
 * Supplies SearchMaterialViewModel_AssistedFactory objects from a stored SearchMaterialRepository
 * provider. get delegates to the static newInstance, and the static create wraps a provider in
 * this factory, so both paths pass the provider along untouched and build a new assisted factory
 * each time.
 */
package com.eldevo.facilities.screens.material.searchmaterial;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchMaterialViewModel_AssistedFactory_Factory implements Factory<SearchMaterialViewModel_AssistedFactory> {
  private final Provider<SearchMaterialRepository> repositoryProvider;

  public SearchMaterialViewModel_AssistedFactory_Factory(
      Provider<SearchMaterialRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SearchMaterialViewModel_AssistedFactory get() {
    // Hands over the provider rather than a repository, so resolution waits until the assisted
    // factory's create.
    return newInstance(repositoryProvider);
  }

  public static SearchMaterialViewModel_AssistedFactory_Factory create(
      Provider<SearchMaterialRepository> repositoryProvider) {
    return new SearchMaterialViewModel_AssistedFactory_Factory(repositoryProvider);
  }

  public static SearchMaterialViewModel_AssistedFactory newInstance(
      Provider<SearchMaterialRepository> repositoryProvider) {
    return new SearchMaterialViewModel_AssistedFactory(repositoryProvider);
  }
}
