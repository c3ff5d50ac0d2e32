/*
 * Injects InspectionSignatureActivity from an activity component that is created the first time it
 * is needed. onCreate calls inject, which reaches the component through generatedComponent and
 * componentManager. This happens before InspectionBaseActivity's onCreate, so the injected fields
 * are ready when it runs. The ViewModel factory override asks Hilt for this activity's factory and
 * uses the inherited one only when Hilt returns none.
 */
package com.eldevo.facilities.screens.inspection_redesign.signature;

import android.os.Bundle;
import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import com.eldevo.facilities.screens.inspection_redesign.base.InspectionBaseActivity;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * The base Hilt gives InspectionSignatureActivity: injects it from the activity component before its onCreate runs,
 * and makes the component's view-model factory its default, so its ViewModel gets its dependencies.
 */
public abstract class Hilt_InspectionSignatureActivity extends InspectionBaseActivity implements GeneratedComponentManager<Object> {
  /**
   * Created once, on first use. It is volatile so that a thread which sees it non-null also sees a
   * fully built manager.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  @CallSuper
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // Injection comes first so that the base class's onCreate already finds the injected fields
    // set.
    inject();
    super.onCreate(savedInstanceState);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  protected final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        // Checked again inside the lock, so two threads that both passed the outer check still
        // create only one manager.
        if (componentManager == null) {
          componentManager = new ActivityComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  /**
   * Casts the component to this screen's generated injector, which fills the fields of the
   * concrete subclass.
   */
  protected void inject() {
    ((InspectionSignatureActivity_GeneratedInjector) generatedComponent()).injectInspectionSignatureActivity(UnsafeCasts.<InspectionSignatureActivity>unsafeCast(this));
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    ViewModelProvider.Factory factory = DefaultViewModelFactories.getActivityFactory(this);
    // A null factory means the inherited default is returned instead.
    if (factory != null) {
      return factory;
    }
    return super.getDefaultViewModelProviderFactory();
  }
}
