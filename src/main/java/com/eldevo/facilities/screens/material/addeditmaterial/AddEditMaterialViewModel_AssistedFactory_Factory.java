/*
 * Supplies AddEditMaterialViewModel_AssistedFactory objects from a stored
 * AddEditMaterialRepository provider. get delegates to the static newInstance, and the static
 * create wraps a provider in this factory, so both paths pass the provider along untouched and
 * build a new assisted factory each time.
 */
package com.eldevo.facilities.screens.material.addeditmaterial;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddEditMaterialViewModel_AssistedFactory_Factory implements Factory<AddEditMaterialViewModel_AssistedFactory> {
  private final Provider<AddEditMaterialRepository> repositoryProvider;

  public AddEditMaterialViewModel_AssistedFactory_Factory(
      Provider<AddEditMaterialRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AddEditMaterialViewModel_AssistedFactory get() {
    // Hands over the provider rather than a repository, so resolution waits until the assisted
    // factory's create.
    return newInstance(repositoryProvider);
  }

  public static AddEditMaterialViewModel_AssistedFactory_Factory create(
      Provider<AddEditMaterialRepository> repositoryProvider) {
    return new AddEditMaterialViewModel_AssistedFactory_Factory(repositoryProvider);
  }

  public static AddEditMaterialViewModel_AssistedFactory newInstance(
      Provider<AddEditMaterialRepository> repositoryProvider) {
    return new AddEditMaterialViewModel_AssistedFactory(repositoryProvider);
  }
}
