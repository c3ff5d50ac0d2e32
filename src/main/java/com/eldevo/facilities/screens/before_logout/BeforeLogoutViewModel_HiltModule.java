/*
 * Registers the before-logout assisted factory in a map of ViewModel factories.
 */
package com.eldevo.facilities.screens.before_logout;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface BeforeLogoutViewModel_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.eldevo.facilities.screens.before_logout.BeforeLogoutViewModel")
  ViewModelAssistedFactory<? extends ViewModel> bind(BeforeLogoutViewModel_AssistedFactory factory);
}
