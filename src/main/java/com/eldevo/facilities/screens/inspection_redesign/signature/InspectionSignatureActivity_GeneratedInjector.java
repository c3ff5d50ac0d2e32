/*
 * Declares the single method through which an InspectionSignatureActivity instance receives its
 * injected members.
 */
package com.eldevo.facilities.screens.inspection_redesign.signature;

public interface InspectionSignatureActivity_GeneratedInjector {
  void injectInspectionSignatureActivity(InspectionSignatureActivity inspectionSignatureActivity);
}
