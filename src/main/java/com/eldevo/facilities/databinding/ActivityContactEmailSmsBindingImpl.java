/*
 * Concrete binding for the email/SMS contact layout: it maps fourteen ids to array slots, finds
 * those views plus the root in one tree walk and passes them to the parent in its parameter order.
 * The root goes to slot 0, and one id-to-slot entry fills rootLayout from slot 2. No variables are
 * bound, so the dirty flag only records whether the first scheduled rebind has run.
 */
package com.eldevo.facilities.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldevo.facilities.R;

public class ActivityContactEmailSmsBindingImpl extends ActivityContactEmailSmsBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id claims a distinct slot from 1 to 14; slot 0 is the root, matching the 15 given
        // to mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.bluring_view, 1);
        sViewsWithIds.put(2131362490, 2);
        sViewsWithIds.put(R.id.tool_bar, 3);
        sViewsWithIds.put(R.id.tv_unit_area_history_title, 4);
        sViewsWithIds.put(R.id.layoutScrollContainer, 5);
        sViewsWithIds.put(R.id.mainFeedbackLayout, 6);
        sViewsWithIds.put(R.id.tv_inspection_unit_area_history_title, 7);
        sViewsWithIds.put(R.id.sw_user_email, 8);
        sViewsWithIds.put(R.id.et_subject, 9);
        sViewsWithIds.put(R.id.et_body, 10);
        sViewsWithIds.put(R.id.rv_attachments, 11);
        sViewsWithIds.put(R.id.group_email_specific, 12);
        sViewsWithIds.put(R.id.et_message, 13);
        sViewsWithIds.put(R.id.btn_send, 14);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActivityContactEmailSmsBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The tree walk must finish before delegating, which is why mapBindings is evaluated as an
        // argument to this(...).
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ActivityContactEmailSmsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view found for that slot, or construction fails with a
        // ClassCastException; slot 2 becomes rootLayout and slot 0 is kept below as mboundView0.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[1]
            , (com.eldevo.facilities.ui.EFBorderLessButton) bindings[14]
            , (com.eldevo.facilities.ui.EFCustomNote) bindings[10]
            , (com.eldevo.facilities.ui.EFCustomNote) bindings[13]
            , (com.eldevo.facilities.ui.EFCustomNote) bindings[9]
            , (androidx.constraintlayout.widget.Group) bindings[12]
            , (androidx.core.widget.NestedScrollView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[11]
            , (android.widget.Switch) bindings[8]
            , (androidx.appcompat.widget.Toolbar) bindings[3]
            , (com.eldevo.facilities.ui.EFTextView) bindings[7]
            , (com.eldevo.facilities.ui.EFTextView) bindings[4]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's plain tag; setRootTag then stores this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first rebind; without it hasPendingBindings would stay true with no
        // executeBindings queued.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit is enough because there is only one thing to bind: whether a rebind is
                // pending.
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
                // Returns true for any id and assigns nothing, as no variable field exists here.
                return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is all a rebind does, since no view has a bound expression.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
