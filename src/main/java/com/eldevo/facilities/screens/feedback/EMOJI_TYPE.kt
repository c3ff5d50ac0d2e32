/*
 * Feedback rating choices; enum order drives the range check in FeedbackViewModel.
 */
package com.eldevo.facilities.screens.feedback

enum class EMOJI_TYPE(val value: Int) {
    NONE(1),
    NOT_GREAT(0x1F641),
    NEUTRAL(0x1F610),
    SATISFACTORY(0x1F642),
    ;
}
