/*
 * Supplies ContactRepository objects through a shared, stateless factory. Each get call constructs
 * a new repository.
 */
package com.eldevo.facilities.screens.contact;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ContactRepository_Factory implements Factory<ContactRepository> {
  @Override
  public ContactRepository get() {
    return newInstance();
  }

  public static ContactRepository_Factory create() {
    // The instance is created lazily by InstanceHolder on first access and is reused afterward.
    return InstanceHolder.INSTANCE;
  }

  public static ContactRepository newInstance() {
    return new ContactRepository();
  }

  private static final class InstanceHolder {
    private static final ContactRepository_Factory INSTANCE = new ContactRepository_Factory();
  }
}
