/*
 * Dagger factory for InspectionSignatureRepository, which is built from a DatabaseRepository and a
 * RemoteRepository. It stores one Provider for each, and get() pulls both and passes them to the
 * constructor, database first.
 */
package com.eldevo.facilities.screens.inspection_redesign.signature.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InspectionSignatureRepository_Factory implements Factory<InspectionSignatureRepository> {
  private final Provider<DatabaseRepository> userDBRepositoryProvider;

  private final Provider<RemoteRepository> remoteRepositoryProvider;

  public InspectionSignatureRepository_Factory(
      Provider<DatabaseRepository> userDBRepositoryProvider,
      Provider<RemoteRepository> remoteRepositoryProvider) {
    this.userDBRepositoryProvider = userDBRepositoryProvider;
    this.remoteRepositoryProvider = remoteRepositoryProvider;
  }

  /**
   * Java evaluates the arguments left to right, so the database provider is asked before the
   * remote one. If it throws, the remote provider is never touched. Each call yields a new
   * repository.
   */
  @Override
  public InspectionSignatureRepository get() {
    return newInstance(userDBRepositoryProvider.get(), remoteRepositoryProvider.get());
  }

  public static InspectionSignatureRepository_Factory create(
      Provider<DatabaseRepository> userDBRepositoryProvider,
      Provider<RemoteRepository> remoteRepositoryProvider) {
    return new InspectionSignatureRepository_Factory(userDBRepositoryProvider, remoteRepositoryProvider);
  }

  /**
   * Lets callers that already hold both repositories build one directly, without going through
   * providers.
   */
  public static InspectionSignatureRepository newInstance(DatabaseRepository userDBRepository,
      RemoteRepository remoteRepository) {
    return new InspectionSignatureRepository(userDBRepository, remoteRepository);
  }
}
