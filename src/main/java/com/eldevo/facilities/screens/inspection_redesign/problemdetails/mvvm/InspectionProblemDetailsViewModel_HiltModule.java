/*
 * Registers InspectionProblemDetailsViewModel_AssistedFactory in Dagger's map of ViewModel
 * factories, keyed by the ViewModel's fully qualified class name as a string.
 */
package com.eldevo.facilities.screens.inspection_redesign.problemdetails.mvvm;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface InspectionProblemDetailsViewModel_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.eldevo.facilities.screens.inspection_redesign.problemdetails.mvvm.InspectionProblemDetailsViewModel")
  ViewModelAssistedFactory<? extends ViewModel> bind(
      InspectionProblemDetailsViewModel_AssistedFactory factory);
}
