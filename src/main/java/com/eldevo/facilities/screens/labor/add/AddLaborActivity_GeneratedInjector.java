/*
 * Declares the method that injects members into an AddLaborActivity instance.
 */
package com.eldevo.facilities.screens.labor.add;

public interface AddLaborActivity_GeneratedInjector {
  void injectAddLaborActivity(AddLaborActivity addLaborActivity);
}
