/*
 * Holder for an asset's on-hand and requested quantities, kept as strings.
 */
package com.eldevo.facilities.network.request

class Quantity(var quantityOnHand: String? = null, var quantity: String? = null, var assetId: Int? = null)
