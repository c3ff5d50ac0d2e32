/*
 * Creates ContactViewModel objects, each with a ContactRepository taken from the injected
 * provider.
 */
package com.eldevo.facilities.screens.contact;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import javax.inject.Inject;
import javax.inject.Provider;

public final class ContactViewModel_AssistedFactory implements ViewModelAssistedFactory<ContactViewModel> {
  private final Provider<ContactRepository> contactRepository;

  @Inject
  ContactViewModel_AssistedFactory(Provider<ContactRepository> contactRepository) {
    this.contactRepository = contactRepository;
  }

  @Override
  public ContactViewModel create(SavedStateHandle handle) {
    // Resolves the repository only at creation time, so each ViewModel gets whatever the provider
    // returns then. The SavedStateHandle is not used.
    return new ContactViewModel(contactRepository.get());
  }
}
