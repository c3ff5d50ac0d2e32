/*
 * Resolves the views and keeps a dirty flag, with nothing to bind. The public constructor has
 * mapBindings fill six slots from the view ids. The private one casts slots 1 to 5 into the base
 * fields in the base constructor's order, clears the root's tag and calls invalidateAll.
 * executeBindings just resets the flag, so each rebind does no view work.
 */
package com.eldevo.facilities.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.eldevo.facilities.R;

/**
 * Binding without variables. Slot 0 is the root, found by its tag layout/activity_search_material_0.
 */
public class ActivitySearchMaterialBindingImpl extends ActivitySearchMaterialBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slot numbers here must match bindings[1] to bindings[5] below; for example, etSearch
        // sits at slot 1 and is cast to EditText.
        sViewsWithIds.put(R.id.etSearch, 1);
        sViewsWithIds.put(R.id.rcvMaterials, 2);
        sViewsWithIds.put(R.id.toolBar, 3);
        sViewsWithIds.put(R.id.tvCancel, 4);
        sViewsWithIds.put(R.id.tvNoResultFound, 5);
    }
    @NonNull
    private final View mboundView0;

    public ActivitySearchMaterialBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is one root slot plus the five ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivitySearchMaterialBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (androidx.appcompat.widget.Toolbar) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            );
        this.mboundView0 = (View) bindings[0];
        // The root's tag is dropped once it has served to identify the layout.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings, which clears the flag set just above.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only clears the flag; no view is touched.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
