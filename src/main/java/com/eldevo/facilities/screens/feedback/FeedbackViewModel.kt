/*
 * Keeps the feedback screen's state in LiveData fields that the UI observes: the logged-in user,
 * the chosen rating (starting at NONE), whether the input is valid (starting false) and the send
 * result (starting None). Callers load the user, set the rating, validate, and then send.
 * sendFeedbackToServer passes the repository an anonymous SendFeedBackResponse, and its callbacks
 * write Success or Fail into the result state. After acting on that result, the UI should call
 * resetFeedbackApiResponseStateToNone.
 */
package com.eldevo.facilities.screens.feedback

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.eldevo.facilities.models.ModelUser
import com.eldevo.facilities.screens.base.BaseViewModel

class FeedbackViewModel(private val feedbackRepository: FeedbackRepository) : BaseViewModel() {

    private val _loggedInModelUser = MutableLiveData<ModelUser?>()
    val loggedInModelUser: LiveData<ModelUser?>
        get() {
            return _loggedInModelUser
        }

    private val _action = MutableLiveData<EMOJI_TYPE>().apply {
        value = EMOJI_TYPE.NONE
    }
    val isAction: LiveData<EMOJI_TYPE>
        get() {
            return _action
        }

    private val _areAllFieldsValid = MutableLiveData<Boolean>().apply {
        value = false
    }
    val areAllFieldsValid: LiveData<Boolean>
        get() {
            return _areAllFieldsValid
        }

    private val _feedbackApiResponse = MutableLiveData<FeedbackApiResponseState>().apply {
        value = FeedbackApiResponseState.None
    }
    val feedbackApiResponse: LiveData<FeedbackApiResponseState>
        get() {
            return _feedbackApiResponse
        }

    /**
     * Stores whatever the repository returns, including null when no user is logged in.
     */
    fun loadLoggedInUserDetailsIfAvailable() {
        val fetchLoggedInUser = feedbackRepository.fetchLoggedInUser()
        _loggedInModelUser.value = fetchLoggedInUser
    }

    /**
     * Enum comparison uses declaration order, so the range holds NOT_GREAT, NEUTRAL and
     * SATISFACTORY but not NONE. SATISFACTORY always passes, even with an empty comment. NOT_GREAT
     * and NEUTRAL need at least two characters after trimming: " a " trims to "a" and fails, while
     * "ok" passes. NONE always fails. The result is both published and returned.
     */
    fun areAllFieldsValid(action: EMOJI_TYPE, comment: String): Boolean {
        val validation =
            if (comment.isNotEmpty() && comment.trim().length > 1 && action >= EMOJI_TYPE.NOT_GREAT && action <= EMOJI_TYPE.SATISFACTORY) {
                true
            } else action == EMOJI_TYPE.SATISFACTORY
        _areAllFieldsValid.value = validation
        return validation
    }

    /**
     * The callbacks assign LiveData.value, which LiveData only accepts on the main thread.
     */
    fun sendFeedbackToServer(
        name: String,
        email: String,
        comment: String,
        deviceInformation: String,
        emoji: Int
    ) {
        feedbackRepository.callSendFeedbackToServerApi(
            name,
            email,
            comment,
            deviceInformation,
            emoji,
            object : SendFeedBackResponse {
                override fun onSuccess() {
                    _feedbackApiResponse.value = FeedbackApiResponseState.Success
                }

                override fun onFail(failedMessage: String?) {
                    _feedbackApiResponse.value = FeedbackApiResponseState.Fail(failedMessage)
                }
            })
    }

    /**
     * LiveData hands its last value to every new observer, so a Success or Fail keeps being
     * delivered until this sets None.
     */
    fun resetFeedbackApiResponseStateToNone() {
        _feedbackApiResponse.value = FeedbackApiResponseState.None
    }

    fun setAction(action: EMOJI_TYPE) {
        _action.value = action
    }

    /**
     * The callback the repository uses to report the send result back to this view model.
     */
    interface SendFeedBackResponse {
        fun onSuccess()
        fun onFail(failedMessage: String?)
    }
}
