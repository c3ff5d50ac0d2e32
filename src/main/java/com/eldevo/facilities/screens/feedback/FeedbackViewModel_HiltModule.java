/*
 * Adds FeedbackViewModel_AssistedFactory to Dagger's map of ViewModel factories under a string key
 * holding the ViewModel's fully qualified class name.
 */
package com.eldevo.facilities.screens.feedback;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface FeedbackViewModel_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.eldevo.facilities.screens.feedback.FeedbackViewModel")
  ViewModelAssistedFactory<? extends ViewModel> bind(FeedbackViewModel_AssistedFactory factory);
}
