/*
 * Creates LaborListViewModel instances for Hilt, each built with a LaborRepository taken from the
 * stored provider when the ViewModel is made.
 */
package com.eldevo.facilities.screens.labor.list;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import com.eldevo.facilities.screens.labor.LaborRepository;

import javax.inject.Inject;
import javax.inject.Provider;

public final class LaborListViewModel_AssistedFactory implements ViewModelAssistedFactory<LaborListViewModel> {
  private final Provider<LaborRepository> laborRepository;

  @Inject
  LaborListViewModel_AssistedFactory(Provider<LaborRepository> laborRepository) {
    this.laborRepository = laborRepository;
  }

  @Override
  public LaborListViewModel create(SavedStateHandle handle) {
    return new LaborListViewModel(laborRepository.get());
  }
}
