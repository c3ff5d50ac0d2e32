/*
 * Dagger factory that turns a Provider of ApiRequests into a new RemoteRepository on each get()
 * call.
 */
package com.eldevo.facilities.screens.inspection_redesign.signature.repository;

import com.eldevo.facilities.network.ApiRequests;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RemoteRepository_Factory implements Factory<RemoteRepository> {
  private final Provider<ApiRequests> efAPIProvider;

  public RemoteRepository_Factory(Provider<ApiRequests> efAPIProvider) {
    this.efAPIProvider = efAPIProvider;
  }

  /**
   * The ApiRequests instance is fetched at build time, so its lifetime follows the provider's
   * scope, not this factory.
   */
  @Override
  public RemoteRepository get() {
    return newInstance(efAPIProvider.get());
  }

  public static RemoteRepository_Factory create(Provider<ApiRequests> efAPIProvider) {
    return new RemoteRepository_Factory(efAPIProvider);
  }

  public static RemoteRepository newInstance(ApiRequests efAPI) {
    return new RemoteRepository(efAPI);
  }
}
