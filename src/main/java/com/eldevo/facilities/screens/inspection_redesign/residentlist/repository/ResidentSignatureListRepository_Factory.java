/*
 * Builds ResidentSignatureListRepository for Dagger by combining a DatabaseRepository and a
 * RemoteRepository, each pulled from its provider when get() runs. create() wires the providers
 * once, and newInstance holds the constructor call that get() also uses.
 */
package com.eldevo.facilities.screens.inspection_redesign.residentlist.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ResidentSignatureListRepository_Factory implements Factory<ResidentSignatureListRepository> {
  private final Provider<DatabaseRepository> userDBRepositoryProvider;

  private final Provider<RemoteRepository> remoteRepositoryProvider;

  public ResidentSignatureListRepository_Factory(
      Provider<DatabaseRepository> userDBRepositoryProvider,
      Provider<RemoteRepository> remoteRepositoryProvider) {
    this.userDBRepositoryProvider = userDBRepositoryProvider;
    this.remoteRepositoryProvider = remoteRepositoryProvider;
  }

  @Override
  public ResidentSignatureListRepository get() {
    // The database repository is resolved before the remote one, and each call yields a fresh
    // ResidentSignatureListRepository.
    return newInstance(userDBRepositoryProvider.get(), remoteRepositoryProvider.get());
  }

  public static ResidentSignatureListRepository_Factory create(
      Provider<DatabaseRepository> userDBRepositoryProvider,
      Provider<RemoteRepository> remoteRepositoryProvider) {
    return new ResidentSignatureListRepository_Factory(userDBRepositoryProvider, remoteRepositoryProvider);
  }

  public static ResidentSignatureListRepository newInstance(
      DatabaseRepository userDBRepository, RemoteRepository remoteRepository) {
    // The argument order must match the constructor: database first, remote second.
    return new ResidentSignatureListRepository(userDBRepository, remoteRepository);
  }
}
