/*
 * Builds ContactViewModel_AssistedFactory around a Provider of ContactRepository. The static
 * create method stores the provider, and get passes that provider to newInstance.
 */
package com.eldevo.facilities.screens.contact;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ContactViewModel_AssistedFactory_Factory implements Factory<ContactViewModel_AssistedFactory> {
  private final Provider<ContactRepository> contactRepositoryProvider;

  public ContactViewModel_AssistedFactory_Factory(
      Provider<ContactRepository> contactRepositoryProvider) {
    this.contactRepositoryProvider = contactRepositoryProvider;
  }

  @Override
  public ContactViewModel_AssistedFactory get() {
    // Passes the provider itself rather than a resolved repository. This delays the repository
    // lookup until the assisted factory creates a ViewModel, so building this factory does not
    // create a ContactRepository.
    return newInstance(contactRepositoryProvider);
  }

  public static ContactViewModel_AssistedFactory_Factory create(
      Provider<ContactRepository> contactRepositoryProvider) {
    return new ContactViewModel_AssistedFactory_Factory(contactRepositoryProvider);
  }

  public static ContactViewModel_AssistedFactory newInstance(
      Provider<ContactRepository> contactRepositoryProvider) {
    return new ContactViewModel_AssistedFactory(contactRepositoryProvider);
  }
}
