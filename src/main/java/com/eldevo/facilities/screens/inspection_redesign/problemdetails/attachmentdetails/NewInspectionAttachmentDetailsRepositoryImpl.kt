/*
 * Passes each update or delete straight to the matching AttachmentDao call, holding no state and
 * adding no checks of its own.
 */
package com.eldevo.facilities.screens.inspection_redesign.problemdetails.attachmentdetails

import com.eldevo.facilities.models.AttachmentDao
import com.eldevo.facilities.models.ModelAttachment

class NewInspectionAttachmentDetailsRepositoryImpl : NewInspectionAttachmentDetailsContract.Repository {
    override fun updateAttachment(modelAttachment: ModelAttachment) {
        AttachmentDao.update(modelAttachment)
    }

    override fun deleteAttachment(modelAttachment: ModelAttachment) {
        AttachmentDao.delete(modelAttachment)
    }
}
