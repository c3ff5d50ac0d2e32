/*
 * Supplies Dagger with FeedbackRepository objects through one shared factory, whose get builds a
 * fresh repository on each call.
 */
package com.eldevo.facilities.screens.feedback;

import dagger.internal.Factory;

public final class FeedbackRepository_Factory implements Factory<FeedbackRepository> {
  @Override
  public FeedbackRepository get() {
    return newInstance();
  }

  public static FeedbackRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FeedbackRepository newInstance() {
    return new FeedbackRepository();
  }

  private static final class InstanceHolder {
    /**
     * Built the first time InstanceHolder is touched, so every call to create returns this same
     * factory.
     */
    private static final FeedbackRepository_Factory INSTANCE = new FeedbackRepository_Factory();
  }
}
