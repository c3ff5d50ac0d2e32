/*
 * Judges a property list by its size: exactly one entry means a single assignment, and none means
 * everything is completed.
 */
package com.eldevo.facilities.extensions

import com.eldevo.facilities.models.ModelProperty

fun List<ModelProperty>.isSinglePropertyAssigned() = this.size == 1

fun List<ModelProperty>.isEverythingCompleted() = this.isEmpty()
