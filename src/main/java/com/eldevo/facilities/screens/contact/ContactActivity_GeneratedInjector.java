/*
 * Declares the hook that injects dependencies into a ContactActivity.
 */
package com.eldevo.facilities.screens.contact;

public interface ContactActivity_GeneratedInjector {
  void injectContactActivity(ContactActivity contactActivity);
}
