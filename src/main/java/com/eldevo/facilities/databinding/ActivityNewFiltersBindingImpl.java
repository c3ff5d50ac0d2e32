/*
 * Supplies the concrete binding for activity_new_filters. The static table sViewsWithIds maps view
 * ids to slot numbers. The public constructor hands that table to mapBindings, which walks the
 * root view and fills a 58-slot array, and the private constructor casts each slot to its field
 * type and passes it to ActivityNewFiltersBinding. executeBindings assigns nothing to any view, so
 * the dirty-flag cycle only tracks whether a pass is pending: invalidateAll sets a flag and
 * requests a rebind, and executeBindings clears it.
 */
package com.eldevo.facilities.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldevo.facilities.R;

public class ActivityNewFiltersBindingImpl extends ActivityNewFiltersBinding  {

  /**
   * With this null, mapBindings creates no nested bindings for included layouts.
   */
  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Maps a view id to its index in the bindings array; slot 0 is not listed because the root is
   * read as bindings[0] below.
   */
  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.add_edit_material_blurring_iew, 1);
    // Two entries use raw numeric ids instead of R.id names; the constructor stores slot 2 as
    // layoutLoadingViewContainer and slot 3 as toolBar, and if a number does not match a view id
    // in the tree, mapBindings finds nothing and that slot stays null.
    sViewsWithIds.put(2131362313, 2);
    sViewsWithIds.put(2131362641, 3);
    sViewsWithIds.put(R.id.tvHeaderTitle, 4);
    sViewsWithIds.put(R.id.guidelineStart, 5);
    sViewsWithIds.put(R.id.guidelineEnd, 6);
    sViewsWithIds.put(R.id.tvSearchBy, 7);
    sViewsWithIds.put(R.id.viewSearchBy, 8);
    sViewsWithIds.put(R.id.rgSearchBy, 9);
    sViewsWithIds.put(R.id.rbunit, 10);
    sViewsWithIds.put(R.id.rbReference, 11);
    sViewsWithIds.put(R.id.search_component, 12);
    sViewsWithIds.put(R.id.ivSearch, 13);
    sViewsWithIds.put(R.id.etSearch, 14);
    sViewsWithIds.put(R.id.ivDelete, 15);
    sViewsWithIds.put(R.id.tvProperties, 16);
    sViewsWithIds.put(R.id.viewProperties, 17);
    sViewsWithIds.put(R.id.tvPropertiesComponent, 18);
    sViewsWithIds.put(R.id.tvBuilding, 19);
    sViewsWithIds.put(R.id.viewBuilding, 20);
    sViewsWithIds.put(R.id.tvBuildingComponent, 21);
    sViewsWithIds.put(R.id.tvType, 22);
    sViewsWithIds.put(R.id.viewType, 23);
    sViewsWithIds.put(R.id.rvType, 24);
    sViewsWithIds.put(R.id.tvStatus, 25);
    sViewsWithIds.put(R.id.viewStatus, 26);
    sViewsWithIds.put(R.id.cbStatus, 27);
    sViewsWithIds.put(R.id.rvStatus, 28);
    sViewsWithIds.put(R.id.tvDateRange, 29);
    sViewsWithIds.put(R.id.viewDateRange, 30);
    sViewsWithIds.put(R.id.dateRangeLayout, 31);
    sViewsWithIds.put(R.id.tvDateRangeComponent, 32);
    sViewsWithIds.put(R.id.timingLayout, 33);
    sViewsWithIds.put(R.id.tvTiming, 34);
    sViewsWithIds.put(R.id.dateLayout, 35);
    sViewsWithIds.put(R.id.tvStartDate, 36);
    sViewsWithIds.put(R.id.tvEndDate, 37);
    sViewsWithIds.put(R.id.tvTemplate, 38);
    sViewsWithIds.put(R.id.viewTemplate, 39);
    sViewsWithIds.put(R.id.templateLayout, 40);
    sViewsWithIds.put(R.id.tvTemplateComponent, 41);
    sViewsWithIds.put(R.id.tvPriority, 42);
    sViewsWithIds.put(R.id.viewPriority, 43);
    sViewsWithIds.put(R.id.rvPriority, 44);
    sViewsWithIds.put(R.id.tvAssignment, 45);
    sViewsWithIds.put(R.id.viewAssignment, 46);
    sViewsWithIds.put(R.id.assignmentLayout, 47);
    sViewsWithIds.put(R.id.tvAssignmentComponent, 48);
    sViewsWithIds.put(R.id.groupType, 49);
    sViewsWithIds.put(R.id.groupStatuses, 50);
    sViewsWithIds.put(R.id.groupDate, 51);
    sViewsWithIds.put(R.id.groupTemplate, 52);
    sViewsWithIds.put(R.id.groupBuilding, 53);
    sViewsWithIds.put(R.id.groupPriorities, 54);
    sViewsWithIds.put(R.id.groupProperties, 55);
    sViewsWithIds.put(R.id.groupAssignment, 56);
    // The highest slot is 57, which is why mapBindings is asked for 58 entries below.
    sViewsWithIds.put(R.id.btnSearch, 57);
  }
  // views
  @NonNull
  private final android.widget.RelativeLayout mboundView0;
  // dirty flags, all set until the first binding pass
  private long mDirtyFlags = 0xffffffffffffffffL;

  /**
   * mapBindings searches the tree under root and fills 58 entries, the root at index 0 and each
   * view in sViewsWithIds at its mapped index.
   */
  public ActivityNewFiltersBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 58, sIncludes, sViewsWithIds));
  }
  /**
   * Each cast must match the field's type; a view of another class in that slot throws
   * ClassCastException here.
   */
  private ActivityNewFiltersBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 0 is the count of observable fields, matching onFieldChange, which never reports a
    // change.
    super(bindingComponent, root, 0
        , (android.view.View) bindings[1]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[47]
        , (com.eldevo.facilities.ui.EFBorderLessButton) bindings[57]
        , (androidx.appcompat.widget.AppCompatCheckBox) bindings[27]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[35]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[31]
        , (androidx.appcompat.widget.AppCompatEditText) bindings[14]
        , (androidx.constraintlayout.widget.Group) bindings[56]
        , (androidx.constraintlayout.widget.Group) bindings[53]
        , (androidx.constraintlayout.widget.Group) bindings[51]
        , (androidx.constraintlayout.widget.Group) bindings[54]
        , (androidx.constraintlayout.widget.Group) bindings[55]
        , (androidx.constraintlayout.widget.Group) bindings[50]
        , (androidx.constraintlayout.widget.Group) bindings[52]
        , (androidx.constraintlayout.widget.Group) bindings[49]
        , (androidx.constraintlayout.widget.Guideline) bindings[6]
        , (androidx.constraintlayout.widget.Guideline) bindings[5]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[15]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[13]
        , (android.widget.RelativeLayout) bindings[2]
        , (com.google.android.material.radiobutton.MaterialRadioButton) bindings[11]
        , (com.google.android.material.radiobutton.MaterialRadioButton) bindings[10]
        , (android.widget.RadioGroup) bindings[9]
        , (androidx.recyclerview.widget.RecyclerView) bindings[44]
        , (androidx.recyclerview.widget.RecyclerView) bindings[28]
        , (androidx.recyclerview.widget.RecyclerView) bindings[24]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[40]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[33]
        , (androidx.appcompat.widget.Toolbar) bindings[3]
        , (com.eldevo.facilities.ui.EFTextView) bindings[45]
        , (com.eldevo.facilities.ui.EFBorderedTextView) bindings[48]
        , (com.eldevo.facilities.ui.EFTextView) bindings[19]
        , (com.eldevo.facilities.ui.EFTextViewChips) bindings[21]
        , (com.eldevo.facilities.ui.EFTextView) bindings[29]
        , (com.eldevo.facilities.ui.EFBorderedTextView) bindings[32]
        , (com.eldevo.facilities.ui.EFBorderedTextView) bindings[37]
        , (com.eldevo.facilities.ui.EFTextView) bindings[4]
        , (com.eldevo.facilities.ui.EFTextView) bindings[42]
        , (com.eldevo.facilities.ui.EFTextView) bindings[16]
        , (com.eldevo.facilities.ui.EFTextViewChips) bindings[18]
        , (com.eldevo.facilities.ui.EFTextView) bindings[7]
        , (com.eldevo.facilities.ui.EFBorderedTextView) bindings[36]
        , (com.eldevo.facilities.ui.EFTextView) bindings[25]
        , (com.eldevo.facilities.ui.EFTextView) bindings[38]
        , (com.eldevo.facilities.ui.EFBorderedTextView) bindings[41]
        , (com.eldevo.facilities.ui.EFBorderedTextView) bindings[34]
        , (com.eldevo.facilities.ui.EFTextView) bindings[22]
        , (android.view.View) bindings[46]
        , (android.view.View) bindings[20]
        , (android.view.View) bindings[30]
        , (android.view.View) bindings[43]
        , (android.view.View) bindings[17]
        , (android.view.View) bindings[8]
        , (android.view.View) bindings[26]
        , (android.view.View) bindings[39]
        , (android.view.View) bindings[23]
        );
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    // Clears the plain tag the layout processing placed on the root for mapBindings; setRootTag
    // then stores this binding under a keyed tag so the binding can be looked up from the root
    // later.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Leaves one pending pass, so hasPendingBindings is true until executeBindings runs.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Overwrites any earlier value, including the all-ones initial value, with the single flag
        // 0x1.
        mDirtyFlags = 0x1L;
    }
    // requestRebind schedules a pass that ends in executeBindings rather than running it now.
    requestRebind();
  }

  /**
   * Example: right after construction mDirtyFlags is 0x1 and this returns true; once
   * executeBindings sets it to 0 it returns false.
   */
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  /**
   * The id and value are ignored and nothing is stored; the result is true for every call.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

  /**
   * With no observable fields there is nothing to rebind, so every change notice returns false.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // Writing the long under the same lock as invalidateAll and hasPendingBindings keeps other
    // threads from reading a half-written value.
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
