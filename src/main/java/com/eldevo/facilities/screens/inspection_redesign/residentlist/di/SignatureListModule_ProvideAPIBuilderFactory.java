/*
 * Hands the ApiRequests object from SignatureListModule.INSTANCE to Dagger as a Factory, and
 * refuses a null result.
 */
package com.eldevo.facilities.screens.inspection_redesign.residentlist.di;

import com.eldevo.facilities.network.ApiRequests;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SignatureListModule_ProvideAPIBuilderFactory implements Factory<ApiRequests> {
  @Override
  public ApiRequests get() {
    // Nothing is cached here, so each call asks the module again.
    return provideAPIBuilder();
  }

  public static SignatureListModule_ProvideAPIBuilderFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ApiRequests provideAPIBuilder() {
    // A null from the module throws NullPointerException instead of being returned to the
    // injection target.
    return Preconditions.checkNotNull(SignatureListModule.INSTANCE.provideAPIBuilder(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private static final class InstanceHolder {
    private static final SignatureListModule_ProvideAPIBuilderFactory INSTANCE = new SignatureListModule_ProvideAPIBuilderFactory();
  }
}
