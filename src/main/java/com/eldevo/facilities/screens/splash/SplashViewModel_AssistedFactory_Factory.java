/*
 * Creates SplashViewModel_AssistedFactory objects for Dagger from a stored SplashRepository
 * provider. Each new factory gets the provider itself rather than a resolved repository. Unlike
 * the no-argument factories, create builds a new instance on every call instead of returning a
 * shared one.
 */
package com.eldevo.facilities.screens.splash;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SplashViewModel_AssistedFactory_Factory implements Factory<SplashViewModel_AssistedFactory> {
  private final Provider<SplashRepository> repositoryProvider;

  public SplashViewModel_AssistedFactory_Factory(Provider<SplashRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SplashViewModel_AssistedFactory get() {
    // Handing over the provider keeps repository creation deferred until create runs on the
    // assisted factory.
    return newInstance(repositoryProvider);
  }

  public static SplashViewModel_AssistedFactory_Factory create(
      Provider<SplashRepository> repositoryProvider) {
    return new SplashViewModel_AssistedFactory_Factory(repositoryProvider);
  }

  public static SplashViewModel_AssistedFactory newInstance(
      Provider<SplashRepository> repository) {
    return new SplashViewModel_AssistedFactory(repository);
  }
}
