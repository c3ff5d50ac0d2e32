/*
 * Gives direct access to the views of the screen for sending a message by email or SMS, plus
 * static factories that inflate or bind its layout. Whether built by inflate or by bind, a
 * concrete subclass is created by ViewDataBinding and hands its views to the protected
 * constructor. The fields include three EFCustomNote inputs, an attachments list, a user-email
 * switch and a Group that covers the email-only views. Callers read these final fields directly
 * and never look views up by id.
 */
package com.eldevo.facilities.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.eldevo.facilities.R;
import com.eldevo.facilities.ui.EFBorderLessButton;
import com.eldevo.facilities.ui.EFCustomNote;
import com.eldevo.facilities.ui.EFTextView;

public abstract class ActivityContactEmailSmsBinding extends ViewDataBinding {
  @NonNull
  public final View blurringView;

  @NonNull
  public final EFBorderLessButton btSend;

  @NonNull
  public final EFCustomNote etBody;

  @NonNull
  public final EFCustomNote etMessage;

  @NonNull
  public final EFCustomNote etSubject;

  /**
   * A ConstraintLayout Group, so one visibility change on it shows or hides all the views it
   * references together.
   */
  @NonNull
  public final Group groupEmailSpecific;

  @NonNull
  public final NestedScrollView layoutScrollContainer;

  @NonNull
  public final ConstraintLayout mainFeedbackLayout;

  /**
   * Held as a field of its own; the concrete class fills it from slot 2 of the mapped views, not
   * from the root slot.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final RecyclerView rvAttachments;

  @NonNull
  public final Switch swUserEmail;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final EFTextView tvInspectionUnitAreaHistoryTitle;

  @NonNull
  public final EFTextView tvUnitAreaHistoryTitle;

  /**
   * Fourteen views in a fixed order; etBody, etMessage and etSubject share a type, so a subclass
   * must keep their order exactly or the fields receive the wrong inputs.
   */
  protected ActivityContactEmailSmsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View blurringView, EFBorderLessButton btSend, EFCustomNote etBody,
      EFCustomNote etMessage, EFCustomNote etSubject, Group groupEmailSpecific,
      NestedScrollView layoutScrollContainer, ConstraintLayout mainFeedbackLayout,
      RelativeLayout rootLayout, RecyclerView rvAttachments, Switch swUserEmail, Toolbar toolBar,
      EFTextView tvInspectionUnitAreaHistoryTitle, EFTextView tvUnitAreaHistoryTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.blurringView = blurringView;
    this.btSend = btSend;
    this.etBody = etBody;
    this.etMessage = etMessage;
    this.etSubject = etSubject;
    this.groupEmailSpecific = groupEmailSpecific;
    this.layoutScrollContainer = layoutScrollContainer;
    this.mainFeedbackLayout = mainFeedbackLayout;
    this.rootLayout = rootLayout;
    this.rvAttachments = rvAttachments;
    this.swUserEmail = swUserEmail;
    this.toolBar = toolBar;
    this.tvInspectionUnitAreaHistoryTitle = tvInspectionUnitAreaHistoryTitle;
    this.tvUnitAreaHistoryTitle = tvUnitAreaHistoryTitle;
  }

  @NonNull
  public static ActivityContactEmailSmsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component, possibly null, to the deprecated overload that inflates.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityContactEmailSmsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates activity_contact_email_sms; with a null root the result is detached even if
    // attachToRoot is true.
    return ViewDataBinding.<ActivityContactEmailSmsBinding>inflateInternal(inflater, R.layout.activity_contact_email_sms, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityContactEmailSmsBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflate; the caller adds the returned root to the screen.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityContactEmailSmsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityContactEmailSmsBinding>inflateInternal(inflater, R.layout.activity_contact_email_sms, null, false, component);
  }

  public static ActivityContactEmailSmsBinding bind(@NonNull View view) {
    // For a view already inflated from activity_contact_email_sms; uses the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityContactEmailSmsBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ActivityContactEmailSmsBinding)bind(component, view, R.layout.activity_contact_email_sms);
  }
}
