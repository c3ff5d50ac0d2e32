/*
 * Declares the method through which the dependency graph injects members into a TutorialActivity.
 */
package com.eldevo.facilities.screens.tutorial;

public interface TutorialActivity_GeneratedInjector {
  void injectTutorialActivity(TutorialActivity tutorialActivity);
}
