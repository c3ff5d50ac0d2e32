/*
 * Fills EFApplication's lifecycle-listener and network-callback fields from two providers.
 * injectMembers takes one value from each provider and passes it to the matching static setter,
 * which writes it straight to the field.
 */
package com.eldevo.facilities;

import com.eldevo.facilities.network.AppNetworkCallBack;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EFApplication_MembersInjector implements MembersInjector<EFApplication> {
  /**
   * Providers are held instead of instances, so get() is called on every injectMembers run.
   */
  private final Provider<AppLifecycleListener> appLifecycleListenerProvider;

  private final Provider<AppNetworkCallBack> appNetworkCallBackProvider;

  public EFApplication_MembersInjector(
      Provider<AppLifecycleListener> appLifecycleListenerProvider,
      Provider<AppNetworkCallBack> appNetworkCallBackProvider) {
    this.appLifecycleListenerProvider = appLifecycleListenerProvider;
    this.appNetworkCallBackProvider = appNetworkCallBackProvider;
  }

  public static MembersInjector<EFApplication> create(
      Provider<AppLifecycleListener> appLifecycleListenerProvider,
      Provider<AppNetworkCallBack> appNetworkCallBackProvider) {
    return new EFApplication_MembersInjector(appLifecycleListenerProvider, appNetworkCallBackProvider);
  }

  @Override
  public void injectMembers(EFApplication instance) {
    // Each setter assigns the field directly, so those fields must not be private and must be
    // visible within this package.
    injectAppLifecycleListener(instance, appLifecycleListenerProvider.get());
    injectAppNetworkCallBack(instance, appNetworkCallBackProvider.get());
  }

  public static void injectAppLifecycleListener(EFApplication instance,
      AppLifecycleListener appLifecycleListener) {
    instance.appLifecycleListener = appLifecycleListener;
  }

  public static void injectAppNetworkCallBack(EFApplication instance,
      AppNetworkCallBack appNetworkCallBack) {
    instance.appNetworkCallBack = appNetworkCallBack;
  }
}
