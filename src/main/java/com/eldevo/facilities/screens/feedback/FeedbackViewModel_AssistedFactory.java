/*
 * Builds FeedbackViewModel objects for the Hilt ViewModel map, taking a repository from the
 * injected provider each time create runs.
 */
package com.eldevo.facilities.screens.feedback;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import javax.inject.Inject;
import javax.inject.Provider;

public final class FeedbackViewModel_AssistedFactory implements ViewModelAssistedFactory<FeedbackViewModel> {
  private final Provider<FeedbackRepository> feedbackRepository;

  @Inject
  FeedbackViewModel_AssistedFactory(Provider<FeedbackRepository> feedbackRepository) {
    this.feedbackRepository = feedbackRepository;
  }

  @Override
  public FeedbackViewModel create(SavedStateHandle handle) {
    // The SavedStateHandle goes unused, and each call asks the provider again, so whether two
    // ViewModels share a repository depends on how the repository is bound.
    return new FeedbackViewModel(feedbackRepository.get());
  }
}
