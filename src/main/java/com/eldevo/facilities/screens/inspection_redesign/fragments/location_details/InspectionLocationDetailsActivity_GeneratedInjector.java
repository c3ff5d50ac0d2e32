/*
 * Declares the single method through which Dagger injects dependencies into an
 * InspectionLocationDetailsActivity.
 */
package com.eldevo.facilities.screens.inspection_redesign.fragments.location_details;

public interface InspectionLocationDetailsActivity_GeneratedInjector {
  void injectInspectionLocationDetailsActivity(
      InspectionLocationDetailsActivity inspectionLocationDetailsActivity);
}
