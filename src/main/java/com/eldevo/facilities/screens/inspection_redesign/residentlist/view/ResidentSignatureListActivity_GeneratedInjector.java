package com.eldevo.facilities.screens.inspection_redesign.residentlist.view;

/**
 * Declares the single method that injects dependencies into a ResidentSignatureListActivity
 * instance.
 */
public interface ResidentSignatureListActivity_GeneratedInjector {
  void injectResidentSignatureListActivity(ResidentSignatureListActivity residentSignatureListActivity);
}
