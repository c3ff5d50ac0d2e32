/*
 * Dagger factory that supplies the EFApplication held by the SignatureModule singleton, through
 * one shared, stateless factory instance.
 */
package com.eldevo.facilities.screens.inspection_redesign.signature.di;

import com.eldevo.facilities.EFApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SignatureModule_GetApplicationFactory implements Factory<EFApplication> {
  @Override
  public EFApplication get() {
    return getApplication();
  }

  public static SignatureModule_GetApplicationFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Reads SignatureModule.INSTANCE on every call. A null result throws a NullPointerException with
   * the given message instead of being returned.
   */
  public static EFApplication getApplication() {
    return Preconditions.checkNotNull(SignatureModule.INSTANCE.getApplication(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Lazy holder idiom: the JVM creates the shared instance only on first use of create().
   */
  private static final class InstanceHolder {
    private static final SignatureModule_GetApplicationFactory INSTANCE = new SignatureModule_GetApplicationFactory();
  }
}
