/*
 * Outcome of sending feedback: None when idle or reset, Success, or Fail with an optional message.
 */
package com.eldevo.facilities.screens.feedback

sealed class FeedbackApiResponseState {
    object Success : FeedbackApiResponseState()
    class Fail(val failedMessage: String?) : FeedbackApiResponseState()
    object None : FeedbackApiResponseState()
}
