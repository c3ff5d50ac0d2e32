/*
 * Declares the typed view holder for the activity_new_login layout: eleven public final view
 * fields set once by the constructor, plus static factories. The component-free inflate and bind
 * overloads fetch DataBindingUtil's default component and forward to the deprecated overloads.
 * Those overloads inflate or bind R.layout.activity_new_login through ViewDataBinding, and since
 * the class is abstract, instances come only from a subclass.
 */
package com.eldevo.facilities.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.eldevo.facilities.R;
import com.eldevo.facilities.ui.EFBorderLessButton;
import com.eldevo.facilities.ui.EFEditText;
import com.eldevo.facilities.ui.EFTextView;

public abstract class ActivityNewLoginBinding extends ViewDataBinding {
  @NonNull
  public final EFBorderLessButton btnLogin;

  /**
   * Unlike the other text fields this one is a plain TextView; the subclass sets its text during
   * binding rather than this class.
   */
  @NonNull
  public final TextView entrataLogo;

  @NonNull
  public final EFEditText etPassword;

  @NonNull
  public final EFEditText etSubDomain;

  @NonNull
  public final EFEditText etUserName;

  @NonNull
  public final RelativeLayout layoutLoadingViewContainer;

  @NonNull
  public final RelativeLayout layoutLoginButtonContainer;

  @NonNull
  public final View loginBlurringIew;

  @NonNull
  public final ConstraintLayout mainLoginLayout;

  @NonNull
  public final EFTextView tvForgotPassword;

  @NonNull
  public final EFTextView tvSamlLogin;

  /**
   * Views arrive in the same order as the fields and are matched by position, so two of the same
   * type swapped in a subclass would compile and bind the wrong views.
   */
  protected ActivityNewLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EFBorderLessButton btnLogin, TextView entrataLogo, EFEditText etPassword,
      EFEditText etSubDomain, EFEditText etUserName, RelativeLayout layoutLoadingViewContainer,
      RelativeLayout layoutLoginButtonContainer, View loginBlurringIew,
      ConstraintLayout mainLoginLayout, EFTextView tvForgotPassword, EFTextView tvSamlLogin) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLogin = btnLogin;
    this.entrataLogo = entrataLogo;
    this.etPassword = etPassword;
    this.etSubDomain = etSubDomain;
    this.etUserName = etUserName;
    this.layoutLoadingViewContainer = layoutLoadingViewContainer;
    this.layoutLoginButtonContainer = layoutLoginButtonContainer;
    this.loginBlurringIew = loginBlurringIew;
    this.mainLoginLayout = mainLoginLayout;
    this.tvForgotPassword = tvForgotPassword;
    this.tvSamlLogin = tvSamlLogin;
  }

  /**
   * With attachToRoot false the parent only lends layout parameters, and the caller adds getRoot()
   * to the hierarchy itself.
   */
  @NonNull
  public static ActivityNewLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityNewLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityNewLoginBinding>inflateInternal(inflater, R.layout.activity_new_login, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityNewLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityNewLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as inflating with a null root and attachToRoot false.
    return ViewDataBinding.<ActivityNewLoginBinding>inflateInternal(inflater, R.layout.activity_new_login, null, false, component);
  }

  /**
   * Expects the root of a view tree already inflated from activity_new_login.
   */
  public static ActivityNewLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityNewLoginBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityNewLoginBinding)bind(component, view, R.layout.activity_new_login);
  }
}
