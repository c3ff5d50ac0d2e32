/*
 * Declares the single method Dagger uses to inject dependencies into an
 * InspectionProblemDetailsActivity.
 */
package com.eldevo.facilities.screens.inspection_redesign.problemdetails.mvvm;

public interface InspectionProblemDetailsActivity_GeneratedInjector {
  void injectInspectionProblemDetailsActivity(
      InspectionProblemDetailsActivity inspectionProblemDetailsActivity);
}
