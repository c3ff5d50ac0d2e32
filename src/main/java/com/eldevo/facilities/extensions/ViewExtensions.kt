/*
 * Enables or disables each view that a ConstraintLayout Group references, looked up by id inside
 * the given parent. A null parent or a missing id is skipped.
 */
package com.eldevo.facilities.extensions

import android.view.View
import androidx.constraintlayout.widget.Group

const val VIEW_DISABLE_OPACITY = 0.4f
const val VIEW_ENABLE_OPACITY = 1.0f

fun Group.setOpacity(view: View?, isEnable: Boolean) {
    referencedIds.forEach { id ->
        view?.findViewById<View?>(id)?.isEnabled = isEnable
        view?.findViewById<View?>(id)?.isClickable = isEnable
        // Disabled views drop to 40% opacity.
        view?.findViewById<View?>(id)?.alpha = if (isEnable) VIEW_ENABLE_OPACITY else VIEW_DISABLE_OPACITY
    }
}
