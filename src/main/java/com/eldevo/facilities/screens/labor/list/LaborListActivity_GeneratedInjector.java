/*
 * Declares the method that injects members into a LaborListActivity instance.
 */
package com.eldevo.facilities.screens.labor.list;

public interface LaborListActivity_GeneratedInjector {
  void injectLaborListActivity(LaborListActivity laborListActivity);
}
