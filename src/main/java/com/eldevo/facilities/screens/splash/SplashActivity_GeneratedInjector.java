/*
 * Declares the method through which the dependency graph injects members into a SplashActivity.
 */
package com.eldevo.facilities.screens.splash;

public interface SplashActivity_GeneratedInjector {
  void injectSplashActivity(SplashActivity splashActivity);
}
