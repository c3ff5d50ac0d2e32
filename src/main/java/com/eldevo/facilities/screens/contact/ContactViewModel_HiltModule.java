/*
 * Registers the contact assisted factory in the ViewModel factory map.
 */
package com.eldevo.facilities.screens.contact;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface ContactViewModel_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.eldevo.facilities.screens.contact.ContactViewModel")
  ViewModelAssistedFactory<? extends ViewModel> bind(ContactViewModel_AssistedFactory factory);
}
