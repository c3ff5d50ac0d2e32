/*
 * Pairs a unit with one of its residents, giving value equality, copy and destructuring.
 */
package com.eldevo.facilities.models.inspections

import com.eldevo.facilities.models.unit.ModelResident
import com.eldevo.facilities.models.unit.ModelUnits

data class ModelInspectionResidents(var modelUnit: ModelUnits, var resident: ModelResident)
