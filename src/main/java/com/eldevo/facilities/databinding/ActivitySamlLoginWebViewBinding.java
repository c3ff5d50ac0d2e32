/*
 * Abstract base keeping the toolbar and web view handed in by its subclass, final once set.
 */
package com.eldevo.facilities.databinding;

import android.view.View;
import android.webkit.WebView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

/**
 * Typed holder for the views of R.layout.activity_saml_login_web_view, assigned once at construction.
 */
public abstract class ActivitySamlLoginWebViewBinding extends ViewDataBinding {
  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final WebView webViewSamlLogin;

  /**
   * Both arguments are stored as given, in parameter order, after the base constructor returns.
   */
  protected ActivitySamlLoginWebViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Toolbar toolBar,
      WebView webViewSamlLogin) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolBar = toolBar;
    this.webViewSamlLogin = webViewSamlLogin;
  }
}
