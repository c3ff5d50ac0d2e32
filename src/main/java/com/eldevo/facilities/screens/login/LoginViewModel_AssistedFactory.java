/*
 * Makes LoginViewModel objects on demand, pulling a LoginRepository from the injected provider on
 * each create call; the SavedStateHandle argument is accepted but not passed to the view model.
 */
package com.eldevo.facilities.screens.login;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import javax.inject.Inject;
import javax.inject.Provider;

public final class LoginViewModel_AssistedFactory implements ViewModelAssistedFactory<LoginViewModel> {
  private final Provider<LoginRepository> loginRepository;

  @Inject
  LoginViewModel_AssistedFactory(Provider<LoginRepository> loginRepository) {
    this.loginRepository = loginRepository;
  }

  @Override
  public LoginViewModel create(SavedStateHandle handle) {
    // The provider is queried here rather than in the constructor, so the repository is fetched
    // only when a view model is actually built.
    return new LoginViewModel(loginRepository.get());
  }
}
