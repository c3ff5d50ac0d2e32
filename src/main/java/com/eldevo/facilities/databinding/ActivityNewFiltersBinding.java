/*
 * Declares the typed view holder for the activity_new_filters layout: one public final field per
 * view, each set once in the constructor, plus static factories that create the binding. The
 * inflate overloads without a component argument fetch DataBindingUtil's default component and
 * forward to the deprecated overloads. Those overloads call ViewDataBinding.inflateInternal with
 * R.layout.activity_new_filters, and the bind overloads follow the same path for a view tree that
 * is already inflated. The class is abstract, so every instance comes from a subclass that locates
 * the views and passes them in, and callers read the fields only after one of these factories
 * returns.
 */
package com.eldevo.facilities.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.eldevo.facilities.R;
import com.eldevo.facilities.ui.EFBorderLessButton;
import com.eldevo.facilities.ui.EFBorderedTextView;
import com.eldevo.facilities.ui.EFTextView;
import com.eldevo.facilities.ui.EFTextViewChips;
import com.google.android.material.radiobutton.MaterialRadioButton;

public abstract class ActivityNewFiltersBinding extends ViewDataBinding {
  @NonNull
  public final View addEditMaterialBlurringIew;

  @NonNull
  public final ConstraintLayout assignmentLayout;

  @NonNull
  public final EFBorderLessButton btnSearch;

  @NonNull
  public final AppCompatCheckBox cbStatus;

  @NonNull
  public final ConstraintLayout dateLayout;

  @NonNull
  public final ConstraintLayout dateRangeLayout;

  @NonNull
  public final AppCompatEditText etSearch;

  /**
   * The Group fields are ConstraintLayout helpers: setting visibility or elevation on a Group
   * applies it to every view the Group references, so one call can show or hide several views
   * together.
   */
  @NonNull
  public final Group groupAssignment;

  @NonNull
  public final Group groupBuilding;

  @NonNull
  public final Group groupDate;

  @NonNull
  public final Group groupPriorities;

  @NonNull
  public final Group groupProperties;

  @NonNull
  public final Group groupStatuses;

  @NonNull
  public final Group groupTemplate;

  @NonNull
  public final Group groupType;

  /**
   * Guidelines are never drawn; they only serve as anchor lines that other views in the
   * ConstraintLayout are constrained to.
   */
  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final AppCompatImageView ivDelete;

  @NonNull
  public final AppCompatImageView ivSearch;

  @NonNull
  public final RelativeLayout layoutLoadingViewContainer;

  @NonNull
  public final MaterialRadioButton rbReference;

  @NonNull
  public final MaterialRadioButton rbunit;

  /**
   * Checking one radio button inside a RadioGroup clears the others, so at most one of its
   * children is checked at a time.
   */
  @NonNull
  public final RadioGroup rgSearchBy;

  /**
   * A RecyclerView shows no items until it is given an adapter and a layout manager, which this
   * class does not set for any of the three.
   */
  @NonNull
  public final RecyclerView rvPriority;

  @NonNull
  public final RecyclerView rvStatus;

  @NonNull
  public final RecyclerView rvType;

  @NonNull
  public final ConstraintLayout searchComponent;

  @NonNull
  public final ConstraintLayout templateLayout;

  @NonNull
  public final ConstraintLayout timingLayout;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final EFTextView tvAssignment;

  @NonNull
  public final EFBorderedTextView tvAssignmentComponent;

  @NonNull
  public final EFTextView tvBuilding;

  @NonNull
  public final EFTextViewChips tvBuildingComponent;

  @NonNull
  public final EFTextView tvDateRange;

  @NonNull
  public final EFBorderedTextView tvDateRangeComponent;

  @NonNull
  public final EFBorderedTextView tvEndDate;

  @NonNull
  public final EFTextView tvHeaderTitle;

  @NonNull
  public final EFTextView tvPriority;

  @NonNull
  public final EFTextView tvProperties;

  @NonNull
  public final EFTextViewChips tvPropertiesComponent;

  @NonNull
  public final EFTextView tvSearchBy;

  @NonNull
  public final EFBorderedTextView tvStartDate;

  @NonNull
  public final EFTextView tvStatus;

  @NonNull
  public final EFTextView tvTemplate;

  @NonNull
  public final EFBorderedTextView tvTemplateComponent;

  @NonNull
  public final EFBorderedTextView tvTiming;

  @NonNull
  public final EFTextView tvType;

  @NonNull
  public final View viewAssignment;

  @NonNull
  public final View viewBuilding;

  @NonNull
  public final View viewDateRange;

  @NonNull
  public final View viewPriority;

  @NonNull
  public final View viewProperties;

  @NonNull
  public final View viewSearchBy;

  @NonNull
  public final View viewStatus;

  @NonNull
  public final View viewTemplate;

  @NonNull
  public final View viewType;

  /**
   * Takes the binding component, root view and observable-field count for ViewDataBinding, then
   * one view per field in the same order as the field list; arguments are matched by position, so
   * a subclass that swaps two views of the same type still compiles but wires the wrong views.
   */
  protected ActivityNewFiltersBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View addEditMaterialBlurringIew, ConstraintLayout assignmentLayout,
      EFBorderLessButton btnSearch, AppCompatCheckBox cbStatus, ConstraintLayout dateLayout,
      ConstraintLayout dateRangeLayout, AppCompatEditText etSearch, Group groupAssignment,
      Group groupBuilding, Group groupDate, Group groupPriorities, Group groupProperties,
      Group groupStatuses, Group groupTemplate, Group groupType, Guideline guidelineEnd,
      Guideline guidelineStart, AppCompatImageView ivDelete, AppCompatImageView ivSearch,
      RelativeLayout layoutLoadingViewContainer, MaterialRadioButton rbReference,
      MaterialRadioButton rbunit, RadioGroup rgSearchBy, RecyclerView rvPriority,
      RecyclerView rvStatus, RecyclerView rvType, ConstraintLayout searchComponent,
      ConstraintLayout templateLayout, ConstraintLayout timingLayout, Toolbar toolBar,
      EFTextView tvAssignment, EFBorderedTextView tvAssignmentComponent, EFTextView tvBuilding,
      EFTextViewChips tvBuildingComponent, EFTextView tvDateRange,
      EFBorderedTextView tvDateRangeComponent, EFBorderedTextView tvEndDate,
      EFTextView tvHeaderTitle, EFTextView tvPriority, EFTextView tvProperties,
      EFTextViewChips tvPropertiesComponent, EFTextView tvSearchBy,
      EFBorderedTextView tvStartDate, EFTextView tvStatus, EFTextView tvTemplate,
      EFBorderedTextView tvTemplateComponent, EFBorderedTextView tvTiming, EFTextView tvType,
      View viewAssignment, View viewBuilding, View viewDateRange, View viewPriority,
      View viewProperties, View viewSearchBy, View viewStatus, View viewTemplate, View viewType) {
    // ViewDataBinding keeps _root as the view later returned by getRoot().
    super(_bindingComponent, _root, _localFieldCount);
    this.addEditMaterialBlurringIew = addEditMaterialBlurringIew;
    this.assignmentLayout = assignmentLayout;
    this.btnSearch = btnSearch;
    this.cbStatus = cbStatus;
    this.dateLayout = dateLayout;
    this.dateRangeLayout = dateRangeLayout;
    this.etSearch = etSearch;
    this.groupAssignment = groupAssignment;
    this.groupBuilding = groupBuilding;
    this.groupDate = groupDate;
    this.groupPriorities = groupPriorities;
    this.groupProperties = groupProperties;
    this.groupStatuses = groupStatuses;
    this.groupTemplate = groupTemplate;
    this.groupType = groupType;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.ivDelete = ivDelete;
    this.ivSearch = ivSearch;
    this.layoutLoadingViewContainer = layoutLoadingViewContainer;
    this.rbReference = rbReference;
    this.rbunit = rbunit;
    this.rgSearchBy = rgSearchBy;
    this.rvPriority = rvPriority;
    this.rvStatus = rvStatus;
    this.rvType = rvType;
    this.searchComponent = searchComponent;
    this.templateLayout = templateLayout;
    this.timingLayout = timingLayout;
    this.toolBar = toolBar;
    this.tvAssignment = tvAssignment;
    this.tvAssignmentComponent = tvAssignmentComponent;
    this.tvBuilding = tvBuilding;
    this.tvBuildingComponent = tvBuildingComponent;
    this.tvDateRange = tvDateRange;
    this.tvDateRangeComponent = tvDateRangeComponent;
    this.tvEndDate = tvEndDate;
    this.tvHeaderTitle = tvHeaderTitle;
    this.tvPriority = tvPriority;
    this.tvProperties = tvProperties;
    this.tvPropertiesComponent = tvPropertiesComponent;
    this.tvSearchBy = tvSearchBy;
    this.tvStartDate = tvStartDate;
    this.tvStatus = tvStatus;
    this.tvTemplate = tvTemplate;
    this.tvTemplateComponent = tvTemplateComponent;
    this.tvTiming = tvTiming;
    this.tvType = tvType;
    this.viewAssignment = viewAssignment;
    this.viewBuilding = viewBuilding;
    this.viewDateRange = viewDateRange;
    this.viewPriority = viewPriority;
    this.viewProperties = viewProperties;
    this.viewSearchBy = viewSearchBy;
    this.viewStatus = viewStatus;
    this.viewTemplate = viewTemplate;
    this.viewType = viewType;
  }

  /**
   * Uses the component registered through DataBindingUtil.setDefaultComponent, which is null when
   * none was set; root and attachToRoot behave as in LayoutInflater.inflate, so with attachToRoot
   * false the parent only supplies layout parameters.
   */
  @NonNull
  public static ActivityNewFiltersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityNewFiltersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout through DataBindingUtil and returns the binding object
    // it builds for R.layout.activity_new_filters, typed here as this class.
    return ViewDataBinding.<ActivityNewFiltersBinding>inflateInternal(inflater, R.layout.activity_new_filters, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root view gets no layout parameters from a container until it
   * is added to one.
   */
  @NonNull
  public static ActivityNewFiltersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityNewFiltersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing null and false gives the same result as the three-argument overload called with no
    // parent.
    return ViewDataBinding.<ActivityNewFiltersBinding>inflateInternal(inflater, R.layout.activity_new_filters, null, false, component);
  }

  /**
   * Builds the binding for a view tree already inflated from activity_new_filters; the view passed
   * in should be that layout's root.
   */
  public static ActivityNewFiltersBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityNewFiltersBinding bind(@NonNull View view, @Nullable Object component) {
    // The static ViewDataBinding.bind returns a general binding, so the cast narrows it to this
    // type for the given layout id.
    return (ActivityNewFiltersBinding)bind(component, view, R.layout.activity_new_filters);
  }
}
