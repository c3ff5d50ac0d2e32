/*
 * Supplies EFApplication's Dagger application component and injects the application with it.
 * generatedComponent delegates to the manager, whose supplier creates the component with the
 * application as its context module. onCreate then casts that component to
 * EFApplication_GeneratedInjector and injects before running Application.onCreate.
 */
package com.eldevo.facilities;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * The base Hilt gives EFApplication: it holds the application component, built on first use, and
 * injects EFApplication's fields before EFApplication.onCreate reads them.
 */
public abstract class Hilt_EFApplication extends Application implements GeneratedComponentManager<Object> {
  /**
   * Hilt_EFApplication.this hands the application itself to ApplicationContextModule, so the
   * application context in the graph is this object.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerEFApplication_HiltComponents_ApplicationC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_EFApplication.this))
          .build();
    }
  });

  protected final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  /**
   * A subclass that overrides onCreate must call super, or injection never runs.
   */
  @CallSuper
  @Override
  public void onCreate() {
    ((EFApplication_GeneratedInjector) generatedComponent()).injectEFApplication(UnsafeCasts.<EFApplication>unsafeCast(this));
    super.onCreate();
  }
}
