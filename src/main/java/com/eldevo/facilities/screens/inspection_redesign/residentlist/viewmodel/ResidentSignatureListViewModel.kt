/*
 * Drives a screen that lists the residents who must sign an inspection, loads their signature
 * images and submits the finished inspection. Every result reaches the view through the single
 * residentLiveData as one ResidentListOperation subtype, so the observer must branch on that type.
 * getResidentList builds the list from data the repository reads, fetchSignatures then resolves
 * each signature id from a local file or from the network, and completeInspection stamps the
 * inspection and then either queues or uploads it. Coroutines launched with
 * coroutineExceptionHandlder report any uncaught throwable as an ApiError.
 */
package com.eldevo.facilities.screens.inspection_redesign.residentlist.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.eldevo.facilities.models.inspections.InspectionStatus
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.inspections.OtherUnitSpaces
import com.eldevo.facilities.models.unit.ModelResident
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.network.response.ServerResponse
import com.eldevo.facilities.screens.base.BaseViewModel
import com.eldevo.facilities.screens.inspection_redesign.residentlist.repository.ResidentSignatureListRepository
import com.eldevo.facilities.utils.isFileExistInLocalDirectory
import com.eldevo.facilities.utils.toInspection
import com.eldevo.facilities.utils.writeImageFileToImageDirectory
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ResidentSignatureListViewModel(private val repository: ResidentSignatureListRepository) : BaseViewModel() {
    /**
     * Uses postValue because it runs on whichever thread failed. It sends the throwable's message,
     * or a fixed text when that is null. Only fetchSignatures and completeInspection attach it;
     * getResidentList launches without it.
     */
    val coroutineExceptionHandlder = CoroutineExceptionHandler { coroutineContext, throwable ->
        throwable.printStackTrace()
        residentLiveData.postValue(ResidentListOperation.ApiError(throwable.message ?: "Unknown error occurred!!"))
    }


    /**
     * Outcomes sent through residentLiveData. The view tells them apart by subtype, and a new
     * instance is created for each post.
     */
    sealed class ResidentListOperation {
        class ResidentListSuccess(
            val residents: ArrayList<ModelResident>,
            val isToCheckSingleResident: Boolean
        ) : ResidentListOperation()

        class ResidentListEmpty() : ResidentListOperation()
        class ApiError(val message: String) : ResidentListOperation()
        /**
         * path is nullable and is passed on exactly as the local-file lookup or the image write
         * returned it.
         */
        class FetchSingleSignatureSuccess(val path: String?, val signatureId: Int) :
            ResidentListOperation()

        class FetchSingleSignatureToFailure() : ResidentListOperation()
        class SendInspectionSuccess(val inspection: ModelInspection) : ResidentListOperation()
        class SendInspectionInternetUnavailable() : ResidentListOperation()
        class SendInspectionFailure(val message: String) : ResidentListOperation()
    }

    val residentLiveData = MutableLiveData<ResidentListOperation>()

    /**
     * Synchronous repository read that runs on the caller's thread.
     */
    fun getInspection(inspectionId: Int): ModelInspection? {
        return repository.fetchInspection(inspectionId)
    }

    fun getResidentList(inspectionId: Int, isToCheckSingleResident: Boolean) {
         viewModelScope.launch{
            // If no inspection is stored, nothing is posted, so the observer receives no result at
            // all.
            val inspection = repository.fetchInspection(inspectionId) ?: return@launch
            // Falls back to 0 when the inspection has no property.
            val propertyId = inspection?.modelProperty?.propertyId ?: 0

            if (inspection.isConsolidatedInspection()) {
                // If otherUnitSpacesList is null, nothing is posted either.
                inspection.otherUnitSpacesList?.let { otherUnitSpace->
                    getParsedOtherUnitSpacesList(otherUnitSpace).run plus@{
                        if (this.isNotEmpty()) {
                            // Drops spaces whose customerId is 0 or negative; for example, ids
                            // [12, 0, 7] leave 12 and 7.
                            val list = this.filter { spaces ->
                                spaces.customerId > 0
                            }
                            if (list.isNotEmpty()) {
                                val listOfResidents= arrayListOf<ModelResident>()
                                // Makes one database lookup per space. Residents not found are
                                // skipped without notice, and each resident that is found takes
                                // that space's signature id.
                                list.forEach { spaces ->
                                    val modelResident= repository.fetchResidentListFromDB(spaces.customerId,propertyId)
                                    modelResident?.let {
                                        it.residentSignatureId=spaces.inspectionSignatureId
                                        listOfResidents.add(it)
                                    }


                                }
                                if (listOfResidents.isNotEmpty()) {
                                    if (listOfResidents.size > 1) {
                                        // Orders residents by name, and only when there are at
                                        // least two.
                                        listOfResidents.sortBy { modelResident ->
                                            modelResident.residentName
                                        }
                                    }

                                    residentLiveData.postValue(
                                        ResidentListOperation.ResidentListSuccess(listOfResidents,isToCheckSingleResident)
                                    )
                                } else {
                                    residentLiveData.postValue(ResidentListOperation.ResidentListEmpty())
                                }

                            } else {
                                residentLiveData.postValue(ResidentListOperation.ResidentListEmpty())
                            }
                        } else {
                            residentLiveData.postValue(ResidentListOperation.ResidentListEmpty())
                        }
                    }
                }

            } else {
                // Non-consolidated case: if modelUnit is null, nothing is posted.
                inspection?.modelUnit?.run {
                    val listOfResidents= arrayListOf<ModelResident>()
                    // Only the unit's foreign resident is used, and only when its customerId is
                    // above 0. It is tagged with the signature id of the whole inspection, so this
                    // list never holds more than one resident.
                    if ((this.foreignResidentObj?.customerId ?: 0) > 0) {
                        this.foreignResidentObj!!.let {
                            it.residentSignatureId=inspection.inspectionSignatureId
                            listOfResidents.add(it)
                        }
                    }

                    if (listOfResidents.isNotEmpty()) {
                        residentLiveData.postValue(ResidentListOperation.ResidentListSuccess(listOfResidents,isToCheckSingleResident))
                    }else{
                        residentLiveData.postValue(ResidentListOperation.ResidentListEmpty())
                    }

                }
            }
        }
    }

    /**
     * Runs on the IO dispatcher and posts a separate event per id, so the observer receives one
     * event for each signature. The failure event carries no id, so it cannot say which signature
     * failed.
     */
    fun fetchSignatures(inspectionId:Int,SignatureIdsList:List<Int>){
       viewModelScope.launch(Dispatchers.IO +coroutineExceptionHandlder){
           // The property id is looked up once and reused for every signature.
           val propertyId= repository.getPropertyIdByInspectionId(inspectionId)
           SignatureIdsList.forEach { signatureId ->
               val fileData = signatureId.toString().isFileExistInLocalDirectory()
               // fileData.first tells whether a local file exists and fileData.second gives its
               // path; a local hit skips the network.
               if(fileData.first){
                   residentLiveData.postValue(
                       ResidentListOperation.FetchSingleSignatureSuccess(
                           fileData.second,
                           signatureId
                       )
                   )
               } else {
                   val response = repository.fetchSignature(signatureId,propertyId)
                   if(response.isSuccessful){
                       // Takes only the first inspectionSignature entry. first() throws on an
                       // empty list, and the handler turns that into an ApiError that ends the
                       // loop early.
                       val data = (response.body() as ServerResponse?)?.response?.result?.inspectionSignature?.first()?.fileData
                       data?.let{
                           // The file is named by the signature id, so a later call finds it
                           // through the local check above.
                           val imagePath = writeImageFileToImageDirectory(data,signatureId.toString())
                           residentLiveData.postValue(ResidentListOperation.FetchSingleSignatureSuccess(imagePath, signatureId))
                       } ?: residentLiveData.postValue(ResidentListOperation.FetchSingleSignatureToFailure())
                   } else {
                       residentLiveData.postValue(ResidentListOperation.FetchSingleSignatureToFailure())

                   }
               }
           }
       }

    }

     /**
      * Parses a JSON array string with the shared Gson instance. Malformed JSON throws out of
      * getResidentList, which has no handler.
      */
     private fun getParsedOtherUnitSpacesList(otherUnitSpaces: String):List<OtherUnitSpaces>{
        val type = object : TypeToken<List<OtherUnitSpaces>>() {}.type
        return ApiBuilder.gson.fromJson(otherUnitSpaces, type)
    }

    fun completeInspection(inspectionId: Int, isInternetAvailable: Boolean) {
        viewModelScope.launch(Dispatchers.IO + coroutineExceptionHandlder) {
            val inspection = repository.fetchInspection(inspectionId) ?: return@launch

        // Seconds since the epoch; for example, 1700000123456 ms becomes 1700000123.
        val inspectionCompleted = System.currentTimeMillis().div(1000)
        val propertyID = inspection?.modelProperty?.propertyId ?: 0

        val currentLoggedInAssignedToUser = repository.fetchCurrentLoggedInAssignedToUser(propertyID)

        // These fields are set on the in-memory inspection before the connectivity branch, so both
        // the queued copy and the upload carry the assigned user, the completion time and the
        // under-review status.
        inspection?.modelAssignedToUser = currentLoggedInAssignedToUser
        inspection?.inspectedOnDate = inspectionCompleted
        inspection?.inspectionStatusId = InspectionStatus.STATUS_INSPECTION_UNDER_REVIEW.value
        // When offline, the inspection is stored for a later sync and no network call is made.
        if (!isInternetAvailable) {
            repository.submitInspectionToLocalDatabaseToSyncLater(inspection)
            residentLiveData.postValue(ResidentListOperation.SendInspectionInternetUnavailable())
            return@launch

        }
        val inspectionSubmit = inspection.toInspection(true,true)

        val response = repository.submitInspection(inspectionSubmit)

        if (response.isSuccessful) {
            // The server's returned copy replaces the stored one. first() throws on an empty list,
            // which the handler reports as an ApiError.
            val updateInspection = (response.body() as ServerResponse?)?.response?.result?.modelInspectionList?.first()
            if (updateInspection != null) {
                repository.updateInspection(updateInspection!!)
                residentLiveData.postValue(ResidentListOperation.SendInspectionSuccess(updateInspection))
            } else {
                residentLiveData.postValue(ResidentListOperation.ApiError("Unknown error occurred"))
            }
        }else{
            residentLiveData.postValue(ResidentListOperation.ApiError("Unknown error occurred"))
        }
        }

    }



}
