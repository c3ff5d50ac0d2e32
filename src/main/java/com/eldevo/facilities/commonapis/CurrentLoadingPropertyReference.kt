/*
 * Holds a bound reference to SinglePropertyLoadApi.currentLoadingProperty, read later through
 * get().
 */
package com.eldevo.facilities.commonapis

val currentLoadingPropertyReference = SinglePropertyLoadApi::currentLoadingProperty
