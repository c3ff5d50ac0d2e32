/*
 * Holds typed references to the views of the add/edit material screen and offers static ways to
 * create or attach them. Callers either inflate the layout through an inflate overload or wrap an
 * already inflated view with bind. Both paths end in ViewDataBinding helpers that build a concrete
 * subclass and hand each found view to the protected constructor. The views are stored once in
 * public final fields, so callers read them directly instead of looking them up by id. Overloads
 * without a component argument fetch the default binding component and delegate to their
 * deprecated counterparts.
 */
package com.eldevo.facilities.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.eldevo.facilities.R;
import com.eldevo.facilities.ui.EFBorderLessButton;
import com.eldevo.facilities.ui.EFBorderedTextView;
import com.eldevo.facilities.ui.EFSimpleEditText;
import com.eldevo.facilities.ui.EFTextView;

public abstract class ActivityAddEditMaterialBinding extends ViewDataBinding {
  @NonNull
  public final View addEditMaterialBlurringIew;

  @NonNull
  public final EFBorderLessButton btnSave;

  @NonNull
  public final EFSimpleEditText etQuantity;

  /**
   * A ConstraintLayout Group, so changing its visibility changes the visibility of every view it
   * references at once.
   */
  @NonNull
  public final Group groupPostNow;

  @NonNull
  public final RelativeLayout layoutLoadingViewContainer;

  @NonNull
  public final ConstraintLayout parentLayoutMaterial;

  @NonNull
  public final RecyclerView rcvQuantity;

  @NonNull
  public final ScrollView scrollView2;

  @NonNull
  public final Switch swPostNow;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final EFBorderedTextView tvAssetSerialOrId;

  @NonNull
  public final EFBorderedTextView tvLocation;

  @NonNull
  public final EFBorderedTextView tvMaterial;

  @NonNull
  public final EFBorderedTextView tvPostDate;

  @NonNull
  public final EFTextView tvPostNow;

  @NonNull
  public final EFBorderedTextView tvRetireAsset;

  /**
   * Takes the views in a fixed parameter order that a subclass must match exactly; several
   * parameters share a type, so a swap would still compile but wire the wrong view to a field.
   */
  protected ActivityAddEditMaterialBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View addEditMaterialBlurringIew, EFBorderLessButton btnSave, EFSimpleEditText etQuantity,
      Group groupPostNow, RelativeLayout layoutLoadingViewContainer,
      ConstraintLayout parentLayoutMaterial, RecyclerView rcvQuantity, ScrollView scrollView2,
      Switch swPostNow, Toolbar toolBar, EFBorderedTextView tvAssetSerialOrId,
      EFBorderedTextView tvLocation, EFBorderedTextView tvMaterial, EFBorderedTextView tvPostDate,
      EFTextView tvPostNow, EFBorderedTextView tvRetireAsset) {
    // _localFieldCount tells the base class how many observable fields this binding may listen to.
    super(_bindingComponent, _root, _localFieldCount);
    this.addEditMaterialBlurringIew = addEditMaterialBlurringIew;
    this.btnSave = btnSave;
    this.etQuantity = etQuantity;
    this.groupPostNow = groupPostNow;
    this.layoutLoadingViewContainer = layoutLoadingViewContainer;
    this.parentLayoutMaterial = parentLayoutMaterial;
    this.rcvQuantity = rcvQuantity;
    this.scrollView2 = scrollView2;
    this.swPostNow = swPostNow;
    this.toolBar = toolBar;
    this.tvAssetSerialOrId = tvAssetSerialOrId;
    this.tvLocation = tvLocation;
    this.tvMaterial = tvMaterial;
    this.tvPostDate = tvPostDate;
    this.tvPostNow = tvPostNow;
    this.tvRetireAsset = tvRetireAsset;
  }

  @NonNull
  public static ActivityAddEditMaterialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds only the default component; when root is null no parent layout params are applied and
    // nothing is attached, whatever attachToRoot says.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAddEditMaterialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Does the actual inflation of activity_add_edit_material and returns the binding built for
    // it, typed as this class.
    return ViewDataBinding.<ActivityAddEditMaterialBinding>inflateInternal(inflater, R.layout.activity_add_edit_material, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAddEditMaterialBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the result is detached and the caller must add its root view to
    // a hierarchy, for example through setContentView(binding.getRoot()).
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAddEditMaterialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityAddEditMaterialBinding>inflateInternal(inflater, R.layout.activity_add_edit_material, null, false, component);
  }

  public static ActivityAddEditMaterialBinding bind(@NonNull View view) {
    // Wraps a view already inflated from activity_add_edit_material instead of inflating a new
    // one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAddEditMaterialBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityAddEditMaterialBinding)bind(component, view, R.layout.activity_add_edit_material);
  }
}
