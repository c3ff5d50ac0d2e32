/*
 * Abstract base that holds eleven view references for R.layout.activity_tutorial, passed in by a
 * subclass and fixed at construction. Several fields share a type, so only the constructor's
 * argument order ties each one to its view.
 */
package com.eldevo.facilities.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.eldevo.facilities.ui.CircularIndicator;
import com.eldevo.facilities.ui.EFBorderLessButton;
import com.eldevo.facilities.ui.EFTextView;

/**
 * Typed holder for the views of R.layout.activity_tutorial, assigned once at construction.
 */
public abstract class ActivityTutorialBinding extends ViewDataBinding {
  @NonNull
  public final EFBorderLessButton btnCheckItOut;

  @NonNull
  public final EFBorderLessButton btnGetStarted;

  @NonNull
  public final CircularIndicator circularIndicator;

  /**
   * A ConstraintLayout Group applies its visibility to each view it references, so one call shows
   * or hides that whole set.
   */
  @NonNull
  public final Group groupTutorialPartFirst;

  @NonNull
  public final Group groupTutorialPartSecond;

  @NonNull
  public final ConstraintLayout layoutTop;

  @NonNull
  public final FrameLayout layoutTutorialFirstPart;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final EFTextView tvAppStartTitle;

  @NonNull
  public final EFTextView tvHeaderTitle;

  /**
   * ViewPager2 pages through an adapter; the pager is stored as is, with no adapter set here.
   */
  @NonNull
  public final ViewPager2 viewPagerTutorial;

  /**
   * Arguments follow field order. Swapping btnCheckItOut and btnGetStarted, or tvAppStartTitle and
   * tvHeaderTitle, still compiles but wires each name to the other view.
   */
  protected ActivityTutorialBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EFBorderLessButton btnCheckItOut, EFBorderLessButton btnGetStarted,
      CircularIndicator circularIndicator, Group groupTutorialPartFirst,
      Group groupTutorialPartSecond, ConstraintLayout layoutTop,
      FrameLayout layoutTutorialFirstPart, Toolbar toolbar, EFTextView tvAppStartTitle,
      EFTextView tvHeaderTitle, ViewPager2 viewPagerTutorial) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCheckItOut = btnCheckItOut;
    this.btnGetStarted = btnGetStarted;
    this.circularIndicator = circularIndicator;
    this.groupTutorialPartFirst = groupTutorialPartFirst;
    this.groupTutorialPartSecond = groupTutorialPartSecond;
    this.layoutTop = layoutTop;
    this.layoutTutorialFirstPart = layoutTutorialFirstPart;
    this.toolbar = toolbar;
    this.tvAppStartTitle = tvAppStartTitle;
    this.tvHeaderTitle = tvHeaderTitle;
    this.viewPagerTutorial = viewPagerTutorial;
  }
}
