/*
 * Supplies AppNetworkCallBack objects through a factory that takes no arguments. Each get call
 * builds a new callback.
 */
package com.eldevo.facilities.network;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppNetworkCallBack_Factory implements Factory<AppNetworkCallBack> {
  @Override
  public AppNetworkCallBack get() {
    return newInstance();
  }

  public static AppNetworkCallBack_Factory create() {
    // The factory holds no state, so one shared instance is enough. InstanceHolder creates it
    // lazily the first time it is accessed.
    return InstanceHolder.INSTANCE;
  }

  public static AppNetworkCallBack newInstance() {
    return new AppNetworkCallBack();
  }

  private static final class InstanceHolder {
    private static final AppNetworkCallBack_Factory INSTANCE = new AppNetworkCallBack_Factory();
  }
}
