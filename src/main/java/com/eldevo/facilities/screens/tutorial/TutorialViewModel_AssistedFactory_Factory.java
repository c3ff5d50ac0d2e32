/*
 * Creates TutorialViewModel_AssistedFactory objects for Dagger from a stored TutorialRepository
 * provider. Each new factory receives the provider itself rather than a resolved repository.
 * create builds a new instance on every call instead of returning a shared one.
 */
package com.eldevo.facilities.screens.tutorial;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class TutorialViewModel_AssistedFactory_Factory implements Factory<TutorialViewModel_AssistedFactory> {
  private final Provider<TutorialRepository> repositoryProvider;

  public TutorialViewModel_AssistedFactory_Factory(
      Provider<TutorialRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public TutorialViewModel_AssistedFactory get() {
    // Passing the provider, not a repository, defers repository creation until the assisted
    // factory's create runs.
    return newInstance(repositoryProvider);
  }

  public static TutorialViewModel_AssistedFactory_Factory create(
      Provider<TutorialRepository> repositoryProvider) {
    return new TutorialViewModel_AssistedFactory_Factory(repositoryProvider);
  }

  public static TutorialViewModel_AssistedFactory newInstance(
      Provider<TutorialRepository> repository) {
    return new TutorialViewModel_AssistedFactory(repository);
  }
}
