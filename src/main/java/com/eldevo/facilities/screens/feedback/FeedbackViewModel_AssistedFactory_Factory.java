/*
 * Supplies Dagger with FeedbackViewModel_AssistedFactory objects. It keeps the repository provider
 * that create or the constructor stores, and get hands that provider on to a new assisted factory
 * on each call.
 */
package com.eldevo.facilities.screens.feedback;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FeedbackViewModel_AssistedFactory_Factory implements Factory<FeedbackViewModel_AssistedFactory> {
  private final Provider<FeedbackRepository> feedbackRepositoryProvider;

  public FeedbackViewModel_AssistedFactory_Factory(
      Provider<FeedbackRepository> feedbackRepositoryProvider) {
    this.feedbackRepositoryProvider = feedbackRepositoryProvider;
  }

  @Override
  public FeedbackViewModel_AssistedFactory get() {
    // Passes the provider itself, not a repository, so no repository exists until the assisted
    // factory's create runs.
    return newInstance(feedbackRepositoryProvider);
  }

  public static FeedbackViewModel_AssistedFactory_Factory create(
      Provider<FeedbackRepository> feedbackRepositoryProvider) {
    return new FeedbackViewModel_AssistedFactory_Factory(feedbackRepositoryProvider);
  }

  public static FeedbackViewModel_AssistedFactory newInstance(
      Provider<FeedbackRepository> feedbackRepository) {
    return new FeedbackViewModel_AssistedFactory(feedbackRepository);
  }
}
