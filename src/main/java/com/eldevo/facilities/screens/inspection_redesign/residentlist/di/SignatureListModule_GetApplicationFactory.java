/*
 * Hands the application object held by SignatureListModule.INSTANCE to Dagger as a Factory, and
 * refuses a null result.
 */
package com.eldevo.facilities.screens.inspection_redesign.residentlist.di;

import com.eldevo.facilities.EFApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SignatureListModule_GetApplicationFactory implements Factory<EFApplication> {
  @Override
  public EFApplication get() {
    return getApplication();
  }

  public static SignatureListModule_GetApplicationFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static EFApplication getApplication() {
    // checkNotNull throws a NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(SignatureListModule.INSTANCE.getApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The holder class creates the one shared instance on first use; the factory keeps no state, so
   * a single object serves every caller.
   */
  private static final class InstanceHolder {
    private static final SignatureListModule_GetApplicationFactory INSTANCE = new SignatureListModule_GetApplicationFactory();
  }
}
