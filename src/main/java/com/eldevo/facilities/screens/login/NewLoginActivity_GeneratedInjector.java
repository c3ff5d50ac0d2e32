/*
 * Declares the one injection entry point for NewLoginActivity instances.
 */
package com.eldevo.facilities.screens.login;

public interface NewLoginActivity_GeneratedInjector {
  void injectNewLoginActivity(NewLoginActivity newLoginActivity);
}
