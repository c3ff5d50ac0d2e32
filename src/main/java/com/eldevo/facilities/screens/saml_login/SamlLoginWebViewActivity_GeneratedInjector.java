/*
 * Declares the method through which the dependency graph injects members into a
 * SamlLoginWebViewActivity.
 */
package com.eldevo.facilities.screens.saml_login;

public interface SamlLoginWebViewActivity_GeneratedInjector {
  void injectSamlLoginWebViewActivity(SamlLoginWebViewActivity samlLoginWebViewActivity);
}
