/*
 * Connects one attachment download from AttachmentImageLoader back to
 * InspectionProblemDetailsViewModel. On success, the Base64 text is written to the download
 * directory off the main thread and the file size is logged. When that finishes, the attachment
 * list is told to refresh on the main thread. On either outcome the view model drops this
 * attachment from its queue and starts the next one, so downloads run one after another.
 */
package com.eldevo.facilities.screens.inspection_redesign.problemdetails.mvvm

import com.eldevo.facilities.commonapis.AttachmentImageLoader
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.utils.writeImageFileToDownloadDirectory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

class Base64AttachmentListener(private val viewModel: InspectionProblemDetailsViewModel, private val modelAttachment: ModelAttachment) : AttachmentImageLoader.AttachmentLoaderListener {

    override fun onSuccess(base64: String?) {
        val base64AttachmentObservable = Observable.create<ModelAttachment> { observableEmitter ->
            val nameFromBase64 = if (base64 != null) writeImageFileToDownloadDirectory(base64, modelAttachment.fileAssociationId.toString()) else ""
            observableEmitter.onComplete()
            if (nameFromBase64.isNotEmpty()) {
                // Integer division, so a 5000-byte file is logged as 4.
                val size = File(nameFromBase64).length() / 1024 // bytes to kilobytes
                viewModel.logDownloadAttachment(size)
            }
        }

        // Each download overwrites this field; the dispose in doOnComplete acts on this
        // download's own subscription.
        var ownDisposable: Disposable? = null
        ownDisposable = base64AttachmentObservable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete { viewModel.refreshAdapterForAttachmentsLiveData.postValue(Unit); ownDisposable?.dispose() }
            .doOnError { }
            .subscribe({ }, { })
        viewModel.disposable = ownDisposable

        // Called right away rather than after the write finishes, so the next download can start
        // while this file is still being written on the IO thread.
        viewModel.removeOldAttachmentAndLoadNext(modelAttachment)
    }

    override fun onFailed() {
        viewModel.removeOldAttachmentAndLoadNext(modelAttachment)
    }

}
