/*
 * Keeps the contact screen's attachment list, publishes it through LiveData, and forwards email
 * and SMS sends to ContactRepository. Gallery and camera items are appended to the same list that
 * is later filtered for sending. Only entries with a non-zero fileAssociationId are sent: their
 * URIs become uploads and their fileName values become the email's attachment ids.
 */
package com.eldevo.facilities.screens.contact

import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.network.request.EmailContent
import com.eldevo.facilities.screens.base.BaseViewModel
import com.eldevo.facilities.utils.getFileAssociationIdFromProviderUri
import com.eldevo.facilities.utils.getRequestId
import com.eldevo.facilities.utils.writeImageFileUsingUri

class ContactViewModel(private val contactRepository: ContactRepository) : BaseViewModel() {

    /**
     * Public and changed in place; observers receive this same list instance, not a copy.
     */
    var attachments = arrayListOf<ModelAttachment>()

    private var liveAttachmentsLocal: MutableLiveData<ArrayList<ModelAttachment>> =
        MutableLiveData()

    val liveAttachments: LiveData<ArrayList<ModelAttachment>>
        get() = liveAttachmentsLocal


    private fun updateAttachments() {
        // postValue may be called from any thread; several posts before the main thread dispatches
        // collapse into the last value.
        liveAttachmentsLocal.postValue(attachments)
    }


    fun sendEmailToServer(
        subject: String,
        body: String,
        isUseLoggedInUserEmail: Boolean,
        maintenanceRequestId: Int,
        OnResponse: (String?, Boolean) -> Unit
    ) {

        val attachFilesId = ArrayList<String>()
        val attachFilesUri = ArrayList<Uri>()

        val emailContent = EmailContent(subject, body, isUseLoggedInUserEmail)
        // For attachments with ids 0, 5 and 7, two URIs and two names are sent; a null URI or name
        // is skipped on its own, so the two lists can differ in length.
        attachments.forEach {
            if (it.fileAssociationId != 0L) {
                it.fileUri?.let { it1 -> attachFilesUri.add(it1) }
                it.fileName?.let { it1 -> attachFilesId.add(it1) }
            }
        }
        emailContent.attachments = attachFilesId

        contactRepository.callSendEmailToServerApi(
            emailContent, maintenanceRequestId, attachFilesUri, OnResponse
        )
    }


    fun sendSMSToServer(
        message: String,
        maintenanceRequestId: Int,
        OnResponse: (String?, Boolean) -> Unit
    ) {
        contactRepository.smsToServerApi(message, maintenanceRequestId, OnResponse)
    }

    fun loadAttachments() {
        // Appends a default ModelAttachment and publishes the list.
        attachments.add(ModelAttachment())

        updateAttachments()
    }

    fun addAttachmentItemAsAddAPhoto(uri: Uri) {

        val modelAttachment = ModelAttachment()

        modelAttachment.fileName = "file ${getRequestId().toLong()}"
        modelAttachment.fileAssociationId = getRequestId().toLong()
        modelAttachment.isNativeChange = true

        // This replaces the id assigned above with one derived from the provider URI string.
        modelAttachment.fileAssociationId = uri.toString().getFileAssociationIdFromProviderUri()
        modelAttachment.fileUri = uri

        attachments.add(modelAttachment)

        updateAttachments()
    }

    fun saveAttachmentsFromGallery(uriList: List<Uri>) {

        uriList.forEach {
            val modelAttachment = ModelAttachment()


            modelAttachment.fileName = "IMG_" + getRequestId().toLong()
            modelAttachment.fileAssociationId = getRequestId().toLong()
            modelAttachment.isNativeChange = true
            // The written path is ignored; fileUri keeps the gallery URI, and the repository
            // writes the image again from it when sending.
            it.writeImageFileUsingUri("${modelAttachment.fileAssociationId}")
            modelAttachment.fileUri = it

            attachments.add(modelAttachment)
            // Posting inside the loop publishes once per URI, though queued posts may collapse
            // into one update.
            updateAttachments()
        }


    }

    fun deleteAttachmentUsingPosition(position: Int) {
        // An out-of-range position throws IndexOutOfBoundsException before any update is posted.
        attachments.removeAt(position)
        updateAttachments()
    }

}
