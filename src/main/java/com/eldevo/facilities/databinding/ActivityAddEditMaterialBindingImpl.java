/*
 * Concrete binding for the add/edit material layout: it finds sixteen identified views plus the
 * root in one pass over the view tree and passes them to the abstract parent. A static table maps
 * each view id to a slot in the array that mapBindings fills, and the private constructor reads
 * those slots back in the parent's parameter order. No variables are bound, so the dirty-flag
 * methods only track whether the one pending rebind has run.
 */
package com.eldevo.facilities.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldevo.facilities.R;

public class ActivityAddEditMaterialBindingImpl extends ActivityAddEditMaterialBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots must be unique and below the 17 given to mapBindings, with slot 0 kept for the
        // root; for example R.id.btn_save lands in slot 16, and bindings[16] becomes btnSave.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.add_edit_material_blurring_iew, 1);
        sViewsWithIds.put(R.id.layout_loading_view_container, 2);
        sViewsWithIds.put(R.id.tool_bar, 3);
        sViewsWithIds.put(R.id.scrollView2, 4);
        sViewsWithIds.put(R.id.parentLayoutMaterial, 5);
        sViewsWithIds.put(R.id.tv_material, 6);
        sViewsWithIds.put(R.id.tv_location, 7);
        sViewsWithIds.put(R.id.rcv_quantity, 8);
        sViewsWithIds.put(R.id.et_quantity, 9);
        sViewsWithIds.put(R.id.tv_asset_serial_or_id, 10);
        sViewsWithIds.put(R.id.tv_retire_asset, 11);
        sViewsWithIds.put(R.id.tv_post_now, 12);
        sViewsWithIds.put(R.id.swPostNow, 13);
        sViewsWithIds.put(R.id.tv_post_date, 14);
        sViewsWithIds.put(R.id.groupPostNow, 15);
        sViewsWithIds.put(R.id.btn_save, 16);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActivityAddEditMaterialBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings runs inside the this(...) call because Java requires the delegating call
        // first, and the views must be found before the parent constructor stores them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private ActivityAddEditMaterialBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked; each cast assumes the view found for that
        // id has that class, otherwise a ClassCastException is thrown here.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[1]
            , (com.eldevo.facilities.ui.EFBorderLessButton) bindings[16]
            , (com.eldevo.facilities.ui.EFSimpleEditText) bindings[9]
            , (androidx.constraintlayout.widget.Group) bindings[15]
            , (android.widget.RelativeLayout) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[8]
            , (android.widget.ScrollView) bindings[4]
            , (android.widget.Switch) bindings[13]
            , (androidx.appcompat.widget.Toolbar) bindings[3]
            , (com.eldevo.facilities.ui.EFBorderedTextView) bindings[10]
            , (com.eldevo.facilities.ui.EFBorderedTextView) bindings[7]
            , (com.eldevo.facilities.ui.EFBorderedTextView) bindings[6]
            , (com.eldevo.facilities.ui.EFBorderedTextView) bindings[14]
            , (com.eldevo.facilities.ui.EFTextView) bindings[12]
            , (com.eldevo.facilities.ui.EFBorderedTextView) bindings[11]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's plain tag; setRootTag then records this binding on the root so it can
        // later be looked up from the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind, so the first executeBindings call still
        // happens.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets a single bit rather than clearing, so hasPendingBindings reports true until
                // executeBindings resets it.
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
                // Reports every variable as set while storing nothing; no field of this class
                // holds a variable.
                return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only resets the flags, since no view here has an expression to update.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
