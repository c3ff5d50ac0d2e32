/*
 * Saves a drawn signature bitmap to an image file and loads a stored one, reporting each outcome
 * as a SignatureOperation on signatureLiveData. Both public methods run on Dispatchers.IO in
 * viewModelScope, so events are sent with postValue. When a new id is generated while saving, it
 * is recorded either on the inspection or on the matching customer's entry in the inspection's
 * unit-space JSON. Fetching prefers a local file named after the signature id and falls back to
 * the server's Base64 data.
 */
package com.eldevo.facilities.screens.inspection_redesign.signature.viewmodel

import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.eldevo.facilities.models.inspections.OtherUnitSpaces
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.screens.base.BaseViewModel
import com.eldevo.facilities.screens.inspection_redesign.signature.repository.InspectionSignatureRepository
import com.eldevo.facilities.utils.getRandomId
import com.eldevo.facilities.utils.isFileExistInLocalDirectory
import com.eldevo.facilities.utils.writeImageFileToImageDirectory
import com.eldevo.facilities.utils.writeImageFileUsingBitmap
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InspectionSignatureViewModel(private val repository: InspectionSignatureRepository) : BaseViewModel() {

    val signatureLiveData : MutableLiveData<SignatureOperation> = MutableLiveData()

    /**
     * A null bitmap is answered at once with SaveSignatureToFileError. A positive signatureId
     * means an id already exists, so only its file is overwritten; zero or less means a new id is
     * generated and stored.
     */
    fun saveSignature(signatureBitmap: Bitmap?, signatureId: Int, inspectionId: Int, customerId: Int) {
        if (signatureBitmap != null)
        {
            viewModelScope.launch(Dispatchers.IO + saveExceptionHandler) {
                val inspectionInfo = repository.fetchInspection(inspectionId)
                // When no inspection row is found, the coroutine ends without posting.
                if (inspectionInfo != null) {
                    if (inspectionInfo.isConsolidatedInspection()) {
                        // Consolidated inspections keep one signature id per customer inside the
                        // otherUnitSpacesList JSON string; if that string is null, nothing is
                        // written or posted.
                        inspectionInfo.otherUnitSpacesList?.let { otherUnitSpacesList ->
                            if (signatureId > 0) {                        // Update already generated signature
                                val imagePath = writeImageFileUsingBitmap(signatureBitmap, "$signatureId")
                                // When the returned path is null, no event is posted.
                                imagePath?.let {
                                    signatureLiveData.postValue(SignatureOperation.SaveSignatureToFileSuccess(Uri.parse(it)))
                                }
                            } else {                                          // Generate new signature
                                // The file is written first, so the id is stored only once an
                                // image path exists.
                                val randomInspectionSignatureId = getRandomId()
                                val imagePath = writeImageFileUsingBitmap(signatureBitmap, "$randomInspectionSignatureId")
                                imagePath?.let {
                                    // Example: with entries for customers 3 and 7 and a customerId
                                    // of 7, only the customer 7 entry gets the new id; with no
                                    // match, the list is saved with no id changed.
                                    val otherUnitSpacesPair = getParsedOtherUnitSpacesList(otherUnitSpacesList)
                                    val otherUnitSpaces = otherUnitSpacesPair.firstOrNull {
                                        otherUnitSpaces -> otherUnitSpaces.customerId == customerId
                                    }
                                    otherUnitSpaces?.inspectionSignatureId = randomInspectionSignatureId
                                    // The whole list is re-serialized and replaces the stored
                                    // JSON, so other customers keep their ids.
                                    repository.updateSignatureIdOfConsolidatedInspection(otherUnitSpacesPair.toList(), inspectionId)
                                    signatureLiveData.postValue(SignatureOperation.SaveSignatureToFileSuccess(Uri.parse(it)))
                                }
                            }
                        }
                    } else {
                        if (signatureId > 0) {                        // Update already generated signature
                            val imagePath = writeImageFileUsingBitmap(signatureBitmap, "$signatureId")
                            imagePath?.let {
                                signatureLiveData.postValue(SignatureOperation.SaveSignatureToFileSuccess(Uri.parse(it)))
                            }
                        } else {                                          // Generate new signature
                            val randomInspectionSignatureId = getRandomId()
                            val imagePath = writeImageFileUsingBitmap(signatureBitmap, "$randomInspectionSignatureId")
                            imagePath?.let {
                                repository.updateSignatureId(randomInspectionSignatureId, inspectionId)
                                signatureLiveData.postValue(SignatureOperation.SaveSignatureToFileSuccess(Uri.parse(it)))
                            }
                        }
                    }
                }
            }
        }
        else {
            signatureLiveData.postValue(SignatureOperation.SaveSignatureToFileError("Unable to generate file"))
        }
    }

    /**
     * Only when no local file named after inspectionSignatureId exists does it read the property
     * id from the database and ask the server, which needs both ids.
     */
    fun fetchInspectionSignature(inspectionId: Int, inspectionSignatureId: Int) {
        viewModelScope.launch(Dispatchers.IO + coroutineExceptionHandlder) {
            val fileExistInLocalDirectoryPair = "$inspectionSignatureId".isFileExistInLocalDirectory()
            if (fileExistInLocalDirectoryPair.first) {
                signatureLiveData.postValue(SignatureOperation.FetchSignatureSuccess(Uri.fromFile(File(fileExistInLocalDirectoryPair.second))))
                return@launch
            }
            val propertyId = repository.getPropertyIdByInspectionId(inspectionId)
            val response = repository.fetchSignature(inspectionSignatureId, propertyId)
            if (response.isSuccessful) {
                val serverResponse = response.body()
                // A null anywhere on this chain posts FetchSignatureToFailure; an empty signature
                // list makes first() throw, and coroutineExceptionHandlder turns that into the
                // same failure.
                val signatureBase64 = serverResponse?.response?.result?.inspectionSignature?.first()?.fileData
                if (signatureBase64 != null) {
                    // The file is saved under the signature id, so the next fetch for this id is
                    // served from the local file without a network call.
                    val signatureFilePath = writeImageFileToImageDirectory(signatureBase64, "$inspectionSignatureId")
                    signatureLiveData.postValue(SignatureOperation.FetchSignatureSuccess(Uri.fromFile(File(signatureFilePath))))
                } else {
                    signatureLiveData.postValue(SignatureOperation.FetchSignatureToFailure())
                }
            } else {
                signatureLiveData.postValue(SignatureOperation.FetchSignatureToFailure())
            }
        }
    }

    /**
     * Any uncaught failure during a fetch is posted as FetchSignatureToFailure.
     */
    val coroutineExceptionHandlder = CoroutineExceptionHandler { context, throwable ->
        throwable.printStackTrace()
        signatureLiveData.postValue(SignatureOperation.FetchSignatureToFailure())
    }

    /**
     * Save failures pass the exception message, which may be null, into SaveSignatureToFileError.
     */
    private val saveExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        throwable.printStackTrace()
        signatureLiveData.postValue(SignatureOperation.SaveSignatureToFileError(throwable.message))
    }

    /**
     * The TypeToken keeps the OtherUnitSpaces element type, so Gson builds typed list items rather
     * than maps.
     */
    private fun getParsedOtherUnitSpacesList(otherUnitSpaces: String): List<OtherUnitSpaces> {
        val otherUnitSpacesType = object : TypeToken<List<OtherUnitSpaces>>() {}.type
        return ApiBuilder.gson.fromJson(otherUnitSpaces, otherUnitSpacesType)
    }

    /**
     * Only FetchSignatureToFailure carries no data; each of the other three carries a file Uri or
     * an error message.
     */
    sealed class SignatureOperation {
        class SaveSignatureToFileSuccess(val uri: Uri) : SignatureOperation()
        class SaveSignatureToFileError(val message: String?) : SignatureOperation()
        class FetchSignatureToFailure : SignatureOperation()
        class FetchSignatureSuccess(val uri: Uri) : SignatureOperation()
    }
}
