/*
 * Abstract base that stores four view references passed in by its subclass, which finds them in
 * the inflated layout and supplies them in constructor order.
 */
package com.eldevo.facilities.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Typed holder for the views of R.layout.activity_property_loading, assigned once at construction.
 */
public abstract class ActivityPropertyLoadingBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivAppIcon;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvCurrentProperty;

  @NonNull
  public final TextView tvPropertiesSyncing;

  /**
   * Arguments are assigned in declaration order. tvCurrentProperty and tvPropertiesSyncing share a
   * type, so swapping them would compile but bind the wrong views.
   */
  protected ActivityPropertyLoadingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivAppIcon,
      ProgressBar progressBar,
      TextView tvCurrentProperty,
      TextView tvPropertiesSyncing) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivAppIcon = ivAppIcon;
    this.progressBar = progressBar;
    this.tvCurrentProperty = tvCurrentProperty;
    this.tvPropertiesSyncing = tvPropertiesSyncing;
  }
}
