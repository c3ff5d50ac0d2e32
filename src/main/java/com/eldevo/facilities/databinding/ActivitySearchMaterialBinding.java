/*
 * Abstract base that keeps five view references handed in by its subclass; they are final, so a
 * binding never points at other views later.
 */
package com.eldevo.facilities.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Typed holder for the views of R.layout.activity_search_material, assigned once at construction.
 */
public abstract class ActivitySearchMaterialBinding extends ViewDataBinding {
  @NonNull
  public final EditText etSearch;

  @NonNull
  public final RecyclerView rcvMaterials;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvNoResultFound;

  /**
   * Parameters map to fields by position. tvCancel and tvNoResultFound are both TextView, so an
   * order mix-up compiles and silently swaps them.
   */
  protected ActivitySearchMaterialBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText etSearch,
      RecyclerView rcvMaterials,
      Toolbar toolBar,
      TextView tvCancel,
      TextView tvNoResultFound) {
    // The base constructor runs first; the fields are set only after it returns.
    super(_bindingComponent, _root, _localFieldCount);
    this.etSearch = etSearch;
    this.rcvMaterials = rcvMaterials;
    this.toolBar = toolBar;
    this.tvCancel = tvCancel;
    this.tvNoResultFound = tvNoResultFound;
  }
}
