/*
 * Declares the one method Dagger uses to inject dependencies into a NewFeedbackActivity.
 */
package com.eldevo.facilities.screens.feedback;

public interface NewFeedbackActivity_GeneratedInjector {
  void injectNewFeedbackActivity(NewFeedbackActivity newFeedbackActivity);
}
