/*
 * Bundles a work order and an inspection with an event bus message. The first two default to null
 * and the message defaults to "".
 */
package com.eldevo.facilities.models

import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder

class ModelMyTasks(var workOrder: ModelWorkOrder? = null, var inspection: ModelInspection? = null, var eventBusMessage: String? = "")
