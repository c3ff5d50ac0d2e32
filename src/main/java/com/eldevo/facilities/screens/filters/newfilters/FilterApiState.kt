/*
 * Models a filter API call as in progress, succeeded or failed.
 */
package com.eldevo.facilities.screens.filters.newfilters

/**
 * Sealed, so an exhaustive when over these three needs no else.
 */
sealed class FilterApiState {
    object InProgress : FilterApiState()
    object Success : FilterApiState()
    object Failed : FilterApiState()
}
