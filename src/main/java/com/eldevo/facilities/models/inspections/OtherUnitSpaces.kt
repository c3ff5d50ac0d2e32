/*
 * Groups four ids; only unitSpaceId has a default, 0.
 */
package com.eldevo.facilities.models.inspections

data class OtherUnitSpaces(
    var unitSpaceId: Int = 0,
    var customerId: Int,
    var leaseId:Int,
    var inspectionSignatureId: Int
)
