/*
 * Connects the tutorial screen's layout views to typed fields and sets up the header title text.
 * The public constructor calls mapBindings to walk the root view into an 11-slot array, and the
 * private constructor casts each slot to its view type for the parent class. A dirty-flag field
 * links invalidateAll and executeBindings: invalidateAll marks bit 0x1 and asks for a rebind, and
 * executeBindings takes and clears the flags under the object's lock and then formats the title.
 * The layout has no binding variables, so setVariable and onFieldChange change nothing.
 */
package com.eldevo.facilities.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.eldevo.facilities.R;

public class ActivityTutorialBindingImpl extends ActivityTutorialBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view ID to its slot in the bindings array. Slots 0 and 1 are not listed here, and
     * the constructor clears the tags of those two views afterward.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // This entry fills slot 2, which the private constructor casts to a Toolbar.
        sViewsWithIds.put(2131362643, 2);
        sViewsWithIds.put(R.id.view_pager_tutorial, 3);
        sViewsWithIds.put(R.id.circular_indicator, 4);
        sViewsWithIds.put(R.id.btn_get_started, 5);
        sViewsWithIds.put(R.id.group_tutorial_part_second, 6);
        sViewsWithIds.put(R.id.layout_tutorial_first_part, 7);
        sViewsWithIds.put(R.id.btn_check_it_out, 8);
        sViewsWithIds.put(R.id.tv_app_start_title, 9);
        sViewsWithIds.put(R.id.group_tutorial_part_first, 10);
    }

    public ActivityTutorialBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The array size of 11 covers slots 0 through 10, and every slot is read by the private
        // constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ActivityTutorialBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.eldevo.facilities.ui.EFBorderLessButton) bindings[8]
            , (com.eldevo.facilities.ui.EFBorderLessButton) bindings[5]
            , (com.eldevo.facilities.ui.CircularIndicator) bindings[4]
            , (androidx.constraintlayout.widget.Group) bindings[10]
            , (androidx.constraintlayout.widget.Group) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.FrameLayout) bindings[7]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            , (com.eldevo.facilities.ui.EFTextView) bindings[9]
            , (com.eldevo.facilities.ui.EFTextView) bindings[1]
            , (androidx.viewpager2.widget.ViewPager2) bindings[3]
            );
        this.layoutTop.setTag(null);
        this.tvHeaderTitle.setTag(null);
        setRootTag(root);
        // Marks the view dirty so that the first executeBindings pass applies the header title.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Narrows the initial all-bits value to 0x1, the only bit that executeBindings
                // checks.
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
    public boolean setVariable(int variableId, Object variable)  {
        // Returns true for any id without storing anything, because the layout declares no
        // variables.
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
        // Copies and resets the flags in one locked step. An invalidateAll that runs after this
        // point sets the flag again for a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // Passes the entrata string resource to the extension function, which formats it onto
            // the header TextView.
            com.eldevo.facilities.extensions.TextViewExtensionsKt.setAppEntrataTextFormat(this.tvHeaderTitle, tvHeaderTitle.getResources().getString(R.string.entrata));
        }
    }
    // all bits set: everything needs binding initially
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
