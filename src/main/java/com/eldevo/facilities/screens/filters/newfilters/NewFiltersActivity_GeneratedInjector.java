/*
 * Declares the one method Dagger uses to inject dependencies into a NewFiltersActivity.
 */
package com.eldevo.facilities.screens.filters.newfilters;

public interface NewFiltersActivity_GeneratedInjector {
  void injectNewFiltersActivity(NewFiltersActivity newFiltersActivity);
}
