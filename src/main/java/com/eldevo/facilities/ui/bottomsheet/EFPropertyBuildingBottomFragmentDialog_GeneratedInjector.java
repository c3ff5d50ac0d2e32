/*
 * Declares the method through which the dependency graph injects members into an
 * EFPropertyBuildingBottomFragmentDialog.
 */
package com.eldevo.facilities.ui.bottomsheet;

public interface EFPropertyBuildingBottomFragmentDialog_GeneratedInjector {
  void injectEFPropertyBuildingBottomFragmentDialog(
      EFPropertyBuildingBottomFragmentDialog eFPropertyBuildingBottomFragmentDialog);
}
