/*
 * Concrete binding for activity_new_login. mapBindings fills twelve slots from the root view, and
 * the constructor casts them into ActivityNewLoginBinding's fields. executeBindings then performs
 * the one binding this class has, passing the TextView in slot 1 and a string resource to a
 * TextView extension helper; the single dirty flag 0x1, set by invalidateAll, decides whether that
 * call runs on a pass.
 */
package com.eldevo.facilities.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldevo.facilities.R;
import com.eldevo.facilities.extensions.TextViewExtensionsKt;

public class ActivityNewLoginBindingImpl extends ActivityNewLoginBinding  {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.loginBlurringIew, 2);
    // Raw numeric id for slot 3, which the constructor stores as layoutLoadingViewContainer.
    sViewsWithIds.put(2131362313, 3);
    sViewsWithIds.put(R.id.main_login_layout, 4);
    sViewsWithIds.put(R.id.et_user_name, 5);
    sViewsWithIds.put(R.id.et_sub_domain, 6);
    sViewsWithIds.put(R.id.et_password, 7);
    sViewsWithIds.put(R.id.tv_forgot_password, 8);
    sViewsWithIds.put(R.id.tv_saml_login, 9);
    sViewsWithIds.put(R.id.layout_login_button_container, 10);
    sViewsWithIds.put(R.id.btnLogin, 11);
  }
  // views
  @NonNull
  private final android.widget.RelativeLayout mboundView0;
  // dirty flags, all set until the first binding pass
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivityNewLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Twelve slots: 0 for the root, 1 for the TextView that has no entry in sViewsWithIds and is
    // found by its binding tag, and 2 through 11 from the table.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }
  private ActivityNewLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.eldevo.facilities.ui.EFBorderLessButton) bindings[11]
        , (android.widget.TextView) bindings[1]
        , (com.eldevo.facilities.ui.EFEditText) bindings[7]
        , (com.eldevo.facilities.ui.EFEditText) bindings[6]
        , (com.eldevo.facilities.ui.EFEditText) bindings[5]
        , (android.widget.RelativeLayout) bindings[3]
        , (android.widget.RelativeLayout) bindings[10]
        , (android.view.View) bindings[2]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
        , (com.eldevo.facilities.ui.EFTextView) bindings[8]
        , (com.eldevo.facilities.ui.EFTextView) bindings[9]
        );
    // Clears the tag that mapBindings used to find this view.
    this.entrataLogo.setTag(null);
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Copying and zeroing the flags under one lock means an invalidateAll that arrives while
        // the text is being set raises a new flag for the next pass instead of being wiped.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    // True on the first pass after construction, because the constructor's invalidateAll sets 0x1,
    // and again after each later invalidateAll.
    if ((dirtyFlags & 0x1L) != 0) {
        TextViewExtensionsKt.setAppEntrataTextFormat(this.entrataLogo, this.entrataLogo.getResources().getString(R.string.entrata));
    }
  }
}
