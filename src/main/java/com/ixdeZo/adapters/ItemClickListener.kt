/*
 * Callback that receives the adapter position of a tapped row.
 */
package com.ixdeZo.adapters

interface ItemClickListener {
    fun onItemClicked(position: Int)
}
