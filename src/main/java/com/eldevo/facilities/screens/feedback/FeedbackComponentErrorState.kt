/*
 * Error states for a feedback input: Empty, Invalid, or None.
 */
package com.eldevo.facilities.screens.feedback

sealed class FeedbackComponentErrorState {
    object Empty : FeedbackComponentErrorState()
    object Invalid : FeedbackComponentErrorState()
    object None : FeedbackComponentErrorState()
}
