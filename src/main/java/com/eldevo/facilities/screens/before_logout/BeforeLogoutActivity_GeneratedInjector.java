/*
 * Declares the hook that injects dependencies into a BeforeLogoutActivity.
 */
package com.eldevo.facilities.screens.before_logout;

public interface BeforeLogoutActivity_GeneratedInjector {
  void injectBeforeLogoutActivity(BeforeLogoutActivity beforeLogoutActivity);
}
