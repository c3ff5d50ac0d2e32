/*
 * One list row: an untyped payload tagged with its row kind.
 */
package com.eldevo.facilities.adapters

data class SearchMaterialItem(
    val data: Any,
    val searchMaterialListViewType: SearchMaterialListViewType
)
