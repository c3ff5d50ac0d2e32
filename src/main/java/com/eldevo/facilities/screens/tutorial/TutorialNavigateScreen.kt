/*
 * Navigation events posted by TutorialViewModel: property selection, or loading of the given
 * properties.
 */
package com.eldevo.facilities.screens.tutorial

import com.eldevo.facilities.models.ModelProperty

sealed class TutorialNavigateScreen {
    object PropertySelectionScreen : TutorialNavigateScreen()
    class FinishCurrentScreenToNavigateLoginScreen(val propertyList: List<ModelProperty>) : TutorialNavigateScreen()
}
