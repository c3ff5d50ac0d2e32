package com.eldevo.facilities.network.request

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * A material line of a work order. assets maps a property id (as a string) to its Quantity;
 * isPostedOn is 0 or 1.
 */
class Material(
    @SerializedName(value = "assetTypeId")
    var assetTypeId: Int,
    @SerializedName(value = "materialId")
    var materialId: Int,
    @SerializedName(value = "itemGlAccountId")
    var itemGlAccountId: Int,
    @SerializedName(value = "assetLocationId")
    var assetLocationId: Int? = null,
    @SerializedName(value = "assets")
    var assets: JsonObject? = null,
    @SerializedName(value = "quantity")
    var quantity: Float? = null
) {
    @SerializedName(value = "isPostedOn")
    var isPostedOn: Int? = null

    @SerializedName(value = "postedOn")
    var postedOn: Long? = null

    @SerializedName(value = "assetId")
    var assetId: Int? = null

    @SerializedName(value = "retireAssetId")
    var retireAssetId: Int? = null
}
