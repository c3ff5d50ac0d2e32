package com.eldevo.facilities;

/**
 * Fills the injected members of the running EFApplication.
 */
public interface EFApplication_GeneratedInjector {
  void injectEFApplication(EFApplication eFApplication);
}
