package com.eldevo.facilities.screens.base

import androidx.lifecycle.ViewModel

/**
 * Base class for a ViewModel.
 */
abstract class BaseViewModel : ViewModel() {

}
