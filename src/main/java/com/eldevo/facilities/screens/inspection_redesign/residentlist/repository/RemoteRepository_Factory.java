/*
 * Builds RemoteRepository for Dagger from a provider of ApiRequests, and resolves that provider at
 * each get() call.
 */
package com.eldevo.facilities.screens.inspection_redesign.residentlist.repository;

import com.eldevo.facilities.network.ApiRequests;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RemoteRepository_Factory implements Factory<RemoteRepository> {
  private final Provider<ApiRequests> efAPIProvider;

  public RemoteRepository_Factory(Provider<ApiRequests> efAPIProvider) {
    this.efAPIProvider = efAPIProvider;
  }

  @Override
  public RemoteRepository get() {
    // Returns a new RemoteRepository on every call; no instance is cached here.
    return newInstance(efAPIProvider.get());
  }

  public static RemoteRepository_Factory create(Provider<ApiRequests> efAPIProvider) {
    return new RemoteRepository_Factory(efAPIProvider);
  }

  /**
   * Direct construction path for callers that already hold an ApiRequests.
   */
  public static RemoteRepository newInstance(ApiRequests efAPI) {
    return new RemoteRepository(efAPI);
  }
}
