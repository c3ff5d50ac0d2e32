/*
 * Row kinds for the material search list; ordinals serve as view type ids.
 */
package com.eldevo.facilities.adapters

enum class SearchMaterialListViewType { HEADER, CONTENT }
