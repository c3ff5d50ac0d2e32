/*
 * Kinds of asset an item may have, with NONE as the explicit "no kind" value.
 */
package com.eldevo.facilities.models.materials

enum class AssetType {
    INVENTORY, FIXED_ASSET, SERVICE, NONE
}
