/*
 * Maps layout resource ids to binding objects and back for the data binding runtime. LAYOUT_TAGS
 * is filled once in the static block and is the one table both directions read. getDataBinder uses
 * it to reject unknown layouts and to check the root tag before picking a binding class.
 * getLayoutId searches it the other way, turning a tag into a layout id. Unknown ids and tags give
 * null or 0 rather than an error.
 */
package com.eldevo.facilities;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.eldevo.facilities.databinding.ActivityAddEditMaterialBindingImpl;
import com.eldevo.facilities.databinding.ActivityBeforeLogoutBindingImpl;
import com.eldevo.facilities.databinding.ActivityContactEmailSmsBindingImpl;
import com.eldevo.facilities.databinding.ActivityNewFiltersBindingImpl;
import com.eldevo.facilities.databinding.ActivityNewLoginBindingImpl;
import com.eldevo.facilities.databinding.ActivityPropertyLoadingBindingImpl;
import com.eldevo.facilities.databinding.ActivitySamlLoginWebViewBindingImpl;
import com.eldevo.facilities.databinding.ActivitySearchMaterialBindingImpl;
import com.eldevo.facilities.databinding.ActivitySplashBindingImpl;
import com.eldevo.facilities.databinding.ActivityTutorialBindingImpl;

/**
 * Builds the binding of each data-binding layout. The root view of such a layout carries the tag
 * layout/<name>_0, which is checked before the binding is made.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keyed by layout resource id. Every layout that getDataBinder can build must have an entry
   * here, since an id missing from the table returns null before any branch is reached.
   */
  private static final SparseArray<String> LAYOUT_TAGS = new SparseArray<>();

  static {
    LAYOUT_TAGS.put(R.layout.activity_add_edit_material, "layout/activity_add_edit_material_0");
    LAYOUT_TAGS.put(R.layout.activity_before_logout, "layout/activity_before_logout_0");
    LAYOUT_TAGS.put(R.layout.activity_contact_email_sms, "layout/activity_contact_email_sms_0");
    LAYOUT_TAGS.put(R.layout.activity_new_filters, "layout/activity_new_filters_0");
    LAYOUT_TAGS.put(R.layout.activity_new_login, "layout/activity_new_login_0");
    LAYOUT_TAGS.put(R.layout.activity_property_loading, "layout/activity_property_loading_0");
    LAYOUT_TAGS.put(R.layout.activity_saml_login_web_view, "layout/activity_saml_login_web_view_0");
    LAYOUT_TAGS.put(R.layout.activity_search_material, "layout/activity_search_material_0");
    LAYOUT_TAGS.put(R.layout.activity_splash, "layout/activity_splash_0");
    LAYOUT_TAGS.put(R.layout.activity_tutorial, "layout/activity_tutorial_0");
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.activity_splash looks up "layout/activity_splash_0"; an id not in the
    // table finds nothing.
    String expectedTag = LAYOUT_TAGS.get(layoutId);
    if (expectedTag == null) {
      return null;
    }
    // The root must still carry its tag. Once the id is recognized, a null tag throws instead of
    // returning null.
    Object tag = view.getTag();
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    // The match is exact: a root tagged "layout/activity_splash_0" passed with the id of
    // activity_tutorial throws here.
    if (!expectedTag.equals(tag)) {
      throw new IllegalArgumentException("The tag for " + expectedTag + " is invalid. Received: " + tag);
    }
    // Each branch must pair an id with its own binding class; a mismatch would pass the tag check
    // and build the wrong holder.
    if (layoutId == R.layout.activity_add_edit_material) {
      return new ActivityAddEditMaterialBindingImpl(component, view);
    } else if (layoutId == R.layout.activity_before_logout) {
      return new ActivityBeforeLogoutBindingImpl(component, view);
    } else if (layoutId == R.layout.activity_contact_email_sms) {
      return new ActivityContactEmailSmsBindingImpl(component, view);
    } else if (layoutId == R.layout.activity_new_filters) {
      return new ActivityNewFiltersBindingImpl(component, view);
    } else if (layoutId == R.layout.activity_new_login) {
      return new ActivityNewLoginBindingImpl(component, view);
    } else if (layoutId == R.layout.activity_property_loading) {
      return new ActivityPropertyLoadingBindingImpl(component, view);
    } else if (layoutId == R.layout.activity_saml_login_web_view) {
      return new ActivitySamlLoginWebViewBindingImpl(component, view);
    } else if (layoutId == R.layout.activity_search_material) {
      return new ActivitySearchMaterialBindingImpl(component, view);
    } else if (layoutId == R.layout.activity_splash) {
      return new ActivitySplashBindingImpl(component, view);
    }
    // Reached only for R.layout.activity_tutorial, because unknown ids already returned null and
    // the other nine ids have branches above.
    return new ActivityTutorialBindingImpl(component, view);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Returns null for every layout, so no binding is built here from an array of root views.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A linear scan over the ten entries that returns the key of the first value equal to the tag.
    for (int i = 0; i < LAYOUT_TAGS.size(); i++) {
      if (LAYOUT_TAGS.valueAt(i).equals(tag)) {
        return LAYOUT_TAGS.keyAt(i);
      }
    }
    // No match, including a null tag, yields 0, which is not a valid resource id.
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 has a name, "_all"; every other id gives null.
    return localId == 0 ? "_all" : null;
  }
}
