/*
 * Registers TutorialViewModel_AssistedFactory in a Dagger map of view-model factories, keyed by
 * the view model's fully qualified class name written as a string.
 */
package com.eldevo.facilities.screens.tutorial;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface TutorialViewModel_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.eldevo.facilities.screens.tutorial.TutorialViewModel")
  ViewModelAssistedFactory<? extends ViewModel> bind(TutorialViewModel_AssistedFactory factory);
}
