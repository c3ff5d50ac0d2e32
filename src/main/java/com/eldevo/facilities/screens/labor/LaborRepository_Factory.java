/*
 * Dagger factory for LaborRepository. It keeps a Provider of NetworkHelper and builds a new
 * repository from it on each get().
 */
package com.eldevo.facilities.screens.labor;

import com.eldevo.facilities.utils.NetworkHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LaborRepository_Factory implements Factory<LaborRepository> {
  private final Provider<NetworkHelper> networkHelperProvider;

  public LaborRepository_Factory(Provider<NetworkHelper> networkHelperProvider) {
    this.networkHelperProvider = networkHelperProvider;
  }

  @Override
  public LaborRepository get() {
    return newInstance(networkHelperProvider.get());
  }

  public static LaborRepository_Factory create(Provider<NetworkHelper> networkHelperProvider) {
    return new LaborRepository_Factory(networkHelperProvider);
  }

  public static LaborRepository newInstance(NetworkHelper networkHelper) {
    return new LaborRepository(networkHelper);
  }
}
