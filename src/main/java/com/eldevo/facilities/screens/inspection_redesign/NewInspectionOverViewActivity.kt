package com.eldevo.facilities.screens.inspection_redesign

const val OPACITY_TO_VIEW_IN_READ_ONLY_MODE = 0.3f // makes layout to 30% visible
