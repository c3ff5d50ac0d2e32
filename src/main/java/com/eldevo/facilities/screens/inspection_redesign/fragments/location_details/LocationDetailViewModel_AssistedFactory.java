/*
 * Builds LocationDetailViewModel objects for the Hilt ViewModel map, taking a
 * LocationDetailRepository from the injected provider whenever create runs.
 */
package com.eldevo.facilities.screens.inspection_redesign.fragments.location_details;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import javax.inject.Inject;
import javax.inject.Provider;

public final class LocationDetailViewModel_AssistedFactory implements ViewModelAssistedFactory<LocationDetailViewModel> {
  private final Provider<LocationDetailRepository> repository;

  @Inject
  LocationDetailViewModel_AssistedFactory(Provider<LocationDetailRepository> repository) {
    this.repository = repository;
  }

  @Override
  public LocationDetailViewModel create(SavedStateHandle handle) {
    // The SavedStateHandle is dropped, and each ViewModel gets whatever the provider returns,
    // which may or may not be a shared repository depending on its binding.
    return new LocationDetailViewModel(repository.get());
  }
}
