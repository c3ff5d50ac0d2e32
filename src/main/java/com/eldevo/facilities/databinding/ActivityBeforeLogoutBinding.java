/*
 * Exposes the views of the screen shown before logout and the static factories that produce them.
 * An inflate overload creates the layout fresh, while bind attaches to a view already built from
 * the same layout; each route reaches a ViewDataBinding helper that returns a concrete subclass.
 * That subclass supplies the six views through the protected constructor, after which they are
 * reachable as non-null public final fields.
 */
package com.eldevo.facilities.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.eldevo.facilities.R;
import com.eldevo.facilities.ui.EFBorderLessButton;
import com.eldevo.facilities.ui.EFTextView;

public abstract class ActivityBeforeLogoutBinding extends ViewDataBinding {
  @NonNull
  public final EFBorderLessButton btnClose;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final EFTextView tvActivityTitle;

  @NonNull
  public final EFTextView tvMessage;

  @NonNull
  public final EFTextView tvSyncCount;

  /**
   * Views arrive in a fixed order; three of them are EFTextView, so a subclass passing them out of
   * order would compile and silently mix up the title, message and sync count fields.
   */
  protected ActivityBeforeLogoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EFBorderLessButton btnClose, ProgressBar progressBar, Toolbar toolBar,
      EFTextView tvActivityTitle, EFTextView tvMessage, EFTextView tvSyncCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
    this.progressBar = progressBar;
    this.toolBar = toolBar;
    this.tvActivityTitle = tvActivityTitle;
    this.tvMessage = tvMessage;
    this.tvSyncCount = tvSyncCount;
  }

  @NonNull
  public static ActivityBeforeLogoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default binding component, which may be null, and defers to the four-argument
    // form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityBeforeLogoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates activity_before_logout under root, attaching it only when attachToRoot is true and
    // root is non-null.
    return ViewDataBinding.<ActivityBeforeLogoutBinding>inflateInternal(inflater, R.layout.activity_before_logout, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityBeforeLogoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the two-argument inflate without a parent; the returned root view is not attached
    // anywhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityBeforeLogoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityBeforeLogoutBinding>inflateInternal(inflater, R.layout.activity_before_logout, null, false, component);
  }

  public static ActivityBeforeLogoutBinding bind(@NonNull View view) {
    // Expects a view inflated from activity_before_logout; the result is cast to this type.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityBeforeLogoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityBeforeLogoutBinding)bind(component, view, R.layout.activity_before_logout);
  }
}
