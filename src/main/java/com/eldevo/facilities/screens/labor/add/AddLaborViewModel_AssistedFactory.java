/*
 * Creates AddLaborViewModel instances for Hilt, each built with a LaborRepository fetched from the
 * stored provider at creation time.
 */
package com.eldevo.facilities.screens.labor.add;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import com.eldevo.facilities.screens.labor.LaborRepository;

import javax.inject.Inject;
import javax.inject.Provider;

public final class AddLaborViewModel_AssistedFactory implements ViewModelAssistedFactory<AddLaborViewModel> {
  private final Provider<LaborRepository> laborRepository;

  @Inject
  AddLaborViewModel_AssistedFactory(Provider<LaborRepository> laborRepository) {
    this.laborRepository = laborRepository;
  }

  @Override
  public AddLaborViewModel create(SavedStateHandle handle) {
    return new AddLaborViewModel(laborRepository.get());
  }
}
