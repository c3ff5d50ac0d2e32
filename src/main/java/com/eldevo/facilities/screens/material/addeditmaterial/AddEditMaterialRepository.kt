/*
 * Loads the material pick list for a property from the server into the local DAOs, and sends one
 * material for a maintenance request in one of three shapes: inventory with per-asset quantities,
 * service with a single quantity, or fixed asset with assign and retire ids. Each network method
 * builds its own Retrofit client from the subdomain and cloud domain stored in Prefs. It wraps an
 * ApiMethod in a Request, enqueues it through CallBackResponse and keeps the Call in
 * getMaterialApiCall. The pick-list result is written to the DAOs on an io thread, and the
 * caller's onSuccess then runs on the main thread. The fetch methods are plain reads of the stored
 * data, and onClear cancels the last enqueued call and disposes the write work.
 */
package com.eldevo.facilities.screens.material.addeditmaterial

import android.net.Uri
import com.eldevo.facilities.database.DBUtils
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.ModelPropertyPreference
import com.eldevo.facilities.models.ModelPropertySync
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.PropertyPreference
import com.eldevo.facilities.models.PropertyPreferenceDao
import com.eldevo.facilities.models.PropertySyncDao
import com.eldevo.facilities.models.materials.ApCode
import com.eldevo.facilities.models.materials.ApCodeDao
import com.eldevo.facilities.models.materials.Asset
import com.eldevo.facilities.models.materials.AssetDao
import com.eldevo.facilities.models.materials.AssetLocation
import com.eldevo.facilities.models.materials.AssetLocationDao
import com.eldevo.facilities.models.materials.FixedAssetDao
import com.eldevo.facilities.models.materials.MaterialCategory
import com.eldevo.facilities.models.materials.MaterialCategoryDao
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.network.ApiName
import com.eldevo.facilities.network.ApiRequests
import com.eldevo.facilities.network.BearerAuthenticationInterceptor
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.network.UserAgentInterceptor
import com.eldevo.facilities.network.request.ApiMethod
import com.eldevo.facilities.network.request.Authentication
import com.eldevo.facilities.network.request.Material
import com.eldevo.facilities.network.request.Params
import com.eldevo.facilities.network.request.Quantity
import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.network.response.ServerResponse
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import retrofit2.Call
import retrofit2.Response
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Has only the two fields below as state; every record is read from or written to the DAO objects.
 */
class AddEditMaterialRepository @Inject constructor() {
  /**
   * Shared by all four network methods, and each new enqueue replaces the reference, so onClear
   * cancels only the most recent call.
   */
  private var getMaterialApiCall: Call<ServerResponse>? = null

  /**
   * Set only by parseMaterialResponse; disposing it in onClear stops the main-thread onSuccess
   * from running after clearing.
   */
  private var disposable: Disposable? = null

  fun fetchAssetsFor(apCodeId: Int, assetLocationId: Int): List<Asset> {
    return AssetDao.fetchAssetsFor(apCodeId, assetLocationId)
  }

  fun fetchAssetFor(propertyId: Int, apCodeId: Int, assetLocationId: Int): Asset? {
    return AssetDao.fetchAssetFor(propertyId, apCodeId, assetLocationId)
  }

  fun fetchIsTrackInventoryQuantity(propertyId: Int): Boolean {
    val modelPropertyPreference: ModelPropertyPreference? =
      PropertyPreferenceDao.fetchPropertyPreferenceValueFor(PropertyPreference.TRACK_INVENTORY_QUANTITIES, propertyId)
    // Only the exact string "1" counts as on: a missing preference, "0" or any other value gives
    // false.
    return if (modelPropertyPreference != null) modelPropertyPreference.value == "1" else false
  }

  fun fetchApCodeFor(propertyId: Int, apCodeId: Int): ApCode {
    // The !! throws a NullPointerException when no code with this id is stored for the property,
    // so callers must pass an id taken from the stored pick list.
    return ApCodeDao.fetchApCodeFor(propertyId, apCodeId)!!
  }

  fun fetchLocationFor(apCode: Int, propertyId: Int, assetLocationId: Int): AssetLocation? {
    return AssetLocationDao.fetchLocationFor(apCode, propertyId, assetLocationId)
  }

  fun fetchDefaultLocation(apCode: Int, propertyId: Int): AssetLocation? {
    return AssetLocationDao.fetchDefaultLocationsFor(apCode, propertyId)
  }

  /**
   * Returns the unit space id of the work order's unit when that space has at least one in-service
   * fixed asset, and 0 otherwise. For example, space 17 with two in-service assets returns 17, and
   * with none it returns 0. A missing work order or unit also gives 0.
   */
  fun isWorkOrderUnitHasInServiceAsset(propertyId: Int, maintenanceRequestId: Int): Int {
    val modelWorkOrder = WorkOrderDao.fetchWorkOrderFor(maintenanceRequestId)
    if (modelWorkOrder != null) {
      val modelUnit = modelWorkOrder.modelUnitInfo
      if (modelUnit != null) {
        // A unit space id of 0 is skipped before querying, so 0 stays free as the no-result value.
        if (modelUnit.unitSpaceId != 0) {
          val fixedAssetsCount =
            FixedAssetDao.fetchInServiceFixedAssetsCountFor(propertyId, modelUnit.unitSpaceId)
          if (fixedAssetsCount != 0) {
            return modelUnit.unitSpaceId
          }
        }
      }
    }
    return 0
  }


  /**
   * Does nothing, and calls neither callback, when the property is not stored locally. Otherwise
   * onSuccess runs after the response has been written, and onFailed gets the transport error
   * text, or an empty string when that text is null.
   */
  fun getMaterialPickList(
    propertyId: Int,
    onSuccess: () -> Unit,
    onFailed: (String) -> Unit
  ) {
    val modelProperty = PropertyDao.fetchPropertyFor(propertyId)
    if (modelProperty != null) {
      /**
       * Creating a request
       */
      val apiBuilder = ApiBuilder()
      apiBuilder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
      apiBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())
      val url = "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") + "." +
          Prefs.getString("KEY_CLOUD_DOMAIN", "cloud-domain.example") + "/api/em/"
      apiBuilder.retrofitBuilder.baseUrl(url)
      apiBuilder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
      // Hosts ending in .lcl get apiBuilder.unsafeOkHttpClient; the two interceptors added above
      // are on httpClientBuilder, which is built only in the else branch.
      if (Uri.parse(url).host?.endsWith(".lcl") == true) {
        apiBuilder.retrofitBuilder.client(apiBuilder.unsafeOkHttpClient)
      } else {
        apiBuilder.retrofitBuilder.client(apiBuilder.httpClientBuilder.build())
      }
      val apiRequests = apiBuilder.retrofitBuilder.build().create(ApiRequests::class.java)
      val request = Request(
        auth = Authentication(),
        method = ApiMethod(
          method = ApiMethod.Method.MATERIAL_PICK_LIST,
          params = Params(propertyIds = intArrayOf(modelProperty.propertyId))
        )
      )
      val modelPropertySync: ModelPropertySync? = PropertySyncDao.fetchPropertySyncDataFor(
        propertyId = modelProperty.propertyId,
        apiName = ApiName.MATERIAL_PICK_LIST
      )
      // lastSyncOn is sent only when a sync record exists for this property and api name and its
      // time is non-zero; otherwise the parameter keeps whatever Params sets.
      if (modelPropertySync != null) {
        if (modelPropertySync.lastSyncOn != 0L) {
          request.method.params?.lastSyncOn = modelPropertySync.lastSyncOn
        }
      }
      getMaterialApiCall = apiRequests.sendWorkOrderServerRequest(request)
      getMaterialApiCall?.enqueue(
        CallBackResponse(
          object : CallBackResponse.CallBack {
            override fun onSuccess(response: Response<ServerResponse>) {
              // onSuccess is not called here; parseMaterialResponse calls it after the database
              // writes.
              parseMaterialResponse(modelProperty, response, onSuccess)
            }

            override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
              onFailed(message.orEmpty())
            }
          }
        )
      )
    }
  }

  /**
   * Writes the result in a fixed order: categories, codes, asset locations, assets, fixed assets,
   * and last the sync time. onSuccess runs on the main thread once, either from doOnComplete after
   * the callable returns Unit or from the error handler.
   */
  private fun parseMaterialResponse(
    modelProperty: ModelProperty,
    response: Response<ServerResponse>,
    onSuccess: () -> Unit
  ) {
    disposable = Observable.fromCallable {
      val serverResponse = response.body()
      if (serverResponse?.response?.result != null) {
        val result = serverResponse.response?.result

        // Categories come from the codes: distinctBy keeps the first code per apCodeCategoryId.
        // Codes with category ids 5, 5 and 7 yield two categories, each named from the first code
        // seen for it.
        result?.apCodes?.let { apCodes ->
          val listTemp = apCodes.distinctBy { it.apCodeCategoryId }

          val modelMaterialCategory: List<MaterialCategory> = listTemp.map {
            MaterialCategory().apply {
              apCodeCategoryPropertyId = DBUtils.keyOf(it.apCodeCategoryId, it.propertyId)
              apCodeCategoryId = it.apCodeCategoryId
              categoryName = it.categoryName
              propertyId = it.propertyId
            }
          }
          // Categories must be stored before the loop below, because each code looks up its stored
          // category with fetchCategoryFor.
          MaterialCategoryDao.createOrUpdateCategory(modelMaterialCategory)


          // onEach changes the code objects in place and returns the same list, so
          // createOrUpdateApCodes receives the new keys and categories.
          apCodes.onEach { modelCode ->
            modelCode.apCodePropertyId = DBUtils.keyOf(modelCode.apCodeId, modelCode.propertyId)
            // attach the stored category to the code
            modelCode.modelCategory = MaterialCategoryDao.fetchCategoryFor(
              modelCode.apCodeCategoryId,
              modelCode.propertyId
            )
          }

          ApCodeDao.createOrUpdateApCodes(apCodes)
        }

        result?.assetLocations?.let { assetLocations ->
          assetLocations.onEach { modelAssetLocation ->
            modelAssetLocation.assetLocationApCodePropertyId =
              "${modelAssetLocation.assetLocationId}${modelAssetLocation.apCodeId}${modelAssetLocation.propertyId}"
                .toLong()
            modelAssetLocation.apCodePropertyId =
              DBUtils.keyOf(modelAssetLocation.apCodeId, modelAssetLocation.propertyId)
          }
          AssetLocationDao.createOrUpdateAssetLocation(assetLocations)
        }

        result?.assets?.let { assets ->
          AssetDao.createOrUpdateAssets(assets)
        }

        result?.fixedAssets?.let { fixedAssets ->
          FixedAssetDao.createOrUpdateFixedAsset(fixedAssets)
        }
        // Reached only on the non-null result branch and only when every write above finished
        // without throwing, so the stored sync time advances only after data was written.
        PropertySyncDao.updateLastSyncOnOfApiNameAndProperty(
          ApiName.MATERIAL_PICK_LIST,
          modelProperty,
          response
        )
        // Returning Unit emits one item and completes. The null branch makes fromCallable signal
        // an error instead, so the two cases reach different handlers below.
        Unit
      } else {
        null
      }
    }.subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .doOnComplete {
        onSuccess()
      }.subscribe({}, {
        // A response without a result, or a failed write, still ends the load; the form uses
        // what is stored.
        it.printStackTrace()
        onSuccess()
      })

  }

  /**
   * Sends an inventory material in which each asset in assetList becomes a quantity entry keyed by
   * the asset's property id. With isPostedOn false, both posting fields are sent as 0, and a
   * materialId of -1 keeps the code's own id.
   */
  fun sendInventoryMaterial(
    propertyId: Int,
    maintenanceRequestId: Int,
    apCodeId: Int,
    materialId: Int = -1,
    assetLocationId: Int = 0,
    assetList: List<Asset> = emptyList(),
    isPostedOn: Boolean = false,
    postedOn: Long = 0L,
    onSuccess: (String) -> Unit,
    onFailed: (String) -> Unit
  ) {
    /**
     * Creating a request
     */
    val apiBuilder = ApiBuilder()
    apiBuilder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
    apiBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())
    val url = "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") + "." +
        Prefs.getString("KEY_CLOUD_DOMAIN", "cloud-domain.example") + "/api/em/"
    apiBuilder.retrofitBuilder.baseUrl(url)
    apiBuilder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    if (Uri.parse(url).host?.endsWith(".lcl") == true) {
      apiBuilder.retrofitBuilder.client(apiBuilder.unsafeOkHttpClient)
    } else {
      apiBuilder.retrofitBuilder.client(apiBuilder.httpClientBuilder.build())
    }
    val apiRequests = apiBuilder.retrofitBuilder.build().create(ApiRequests::class.java)
    val request = Request(
      auth = Authentication(),
      method = ApiMethod(
        method = ApiMethod.Method.SEND_MATERIAL,
        params = Params(propertyId = propertyId, maintenanceRequestId = maintenanceRequestId)
      )
    )

    // get apCode
    val apCode = ApCodeDao.fetchApCodeFor(propertyId, apCodeId)!!

    // A code missing from the store makes the !! above throw before any request is enqueued.
    val assetMap = JsonObject()

    val jsonParser = JsonParser()
    assetList.forEach { asset ->
      val assetQuantity = Quantity(
        quantityOnHand = asset.quantityOnHand,
        quantity = asset.currentValue.let {
          // When asset.isCurrentValueEqualToIntRepresentation() is true, toInt sends a value such
          // as 3.0 as "3"; otherwise toString sends a value such as 2.5 as "2.5".
          if (asset.isCurrentValueEqualToIntRepresentation()) {
            it.toInt().toString()
          } else {
            it.toString()
          }
        },
        assetId = asset.assetId
      )
      // The Quantity is serialised with the shared ApiBuilder.gson and parsed back into a
      // JsonElement, so it is added as a nested object rather than as a string.
      val assetJsonObject: JsonElement = jsonParser.parse(ApiBuilder.gson.toJson(assetQuantity))
      assetMap.add(asset.propertyId.toString(), assetJsonObject)
    }

    // materialId starts as the code's apCodeId; isIncludeMaterialId replaces it below when the
    // caller passed anything other than -1.
    val material = Material(
      assetTypeId = apCode.assetTypeId,
      materialId = apCode.apCodeId,
      itemGlAccountId = apCode.itemGlAccountId,
      assetLocationId = assetLocationId,
      assets = assetMap
    )
    if (isPostedOn) {
      material.isPostedOn = 1
      material.postedOn = postedOn
    } else {
      material.isPostedOn = 0
      material.postedOn = 0
    }

    if (isIncludeMaterialId(materialId)) {
      material.materialId = materialId
    }
    request.method.params?.material = material
    getMaterialApiCall = apiRequests.sendWorkOrderServerRequest(request)
    getMaterialApiCall?.enqueue(
      CallBackResponse(
        object : CallBackResponse.CallBack {
          // The reply is split on the code inside the body: 200 calls onSuccess with the result
          // message, and any other code calls onFailed with it.
          override fun onSuccess(response: Response<ServerResponse>) {
            if (response.isSuccessful) {
              response.body()?.response?.let {
                if (it.code != 200) {
                  onFailed(it.result.message)
                } else {
                  onSuccess(it.result.message)
                }
              }
            }
          }

          override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
            onFailed(message.orEmpty())
          }
        }
      )
    )
  }

  /**
   * Sends a service material with one quantity. It sets no assets, location or posting fields, and
   * handles the reply the same way as sendInventoryMaterial.
   */
  fun sendServiceMaterial(
    propertyId: Int, maintenanceRequestId: Int, apCodeId: Int, quantity: Float = 0f,
    materialId: Int = -1,
    onSuccess: (String) -> Unit, onFailed: (String) -> Unit
  ) {
    /**
     * Creating a request
     */
    val apiBuilder = ApiBuilder()
    apiBuilder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
    apiBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())
    val url = "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") + "." +
        Prefs.getString("KEY_CLOUD_DOMAIN", "cloud-domain.example") + "/api/em/"
    apiBuilder.retrofitBuilder.baseUrl(url)
    apiBuilder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    if (Uri.parse(url).host?.endsWith(".lcl") == true) {
      apiBuilder.retrofitBuilder.client(apiBuilder.unsafeOkHttpClient)
    } else {
      apiBuilder.retrofitBuilder.client(apiBuilder.httpClientBuilder.build())
    }
    val apiRequests = apiBuilder.retrofitBuilder.build().create(ApiRequests::class.java)
    val request = Request(
      auth = Authentication(),
      method = ApiMethod(
        method = ApiMethod.Method.SEND_MATERIAL,
        params = Params(propertyId = propertyId, maintenanceRequestId = maintenanceRequestId)
      )
    )

    // get apCode
    val apCode = ApCodeDao.fetchApCodeFor(propertyId, apCodeId)!!
    val material = Material(
      assetTypeId = apCode.assetTypeId,
      materialId = apCode.apCodeId,
      itemGlAccountId = apCode.itemGlAccountId,
      quantity = quantity
    )

    if (isIncludeMaterialId(materialId)) {
      material.materialId = materialId
    }

    request.method.params?.material = material
    getMaterialApiCall = apiRequests.sendWorkOrderServerRequest(request)
    getMaterialApiCall?.enqueue(
      CallBackResponse(
        object : CallBackResponse.CallBack {
          override fun onSuccess(response: Response<ServerResponse>) {
            if (response.isSuccessful) {
              response.body()?.response?.let {
                if (it.code != 200) {
                  onFailed(it.result.message)
                } else {
                  onSuccess(it.result.message)
                }
              }
            }
          }

          override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
            onFailed(message.orEmpty())
          }
        }
      )
    )
  }

  /**
   * Sends a fixed-asset material. assetId and retireAssetId are set only when non-zero, so 0 means
   * none, and materialId is replaced only when it is not -1.
   */
  fun sendFixedAssetMaterial(
    propertyId: Int, maintenanceRequestId: Int, apCodeId: Int, materialId: Int, assetId: Int,
    retireAssetId: Int, isPostedOn: Boolean, postedOn: Long, onSuccess: (String) -> Unit,
    onFailed: (String) -> Unit
  ) {
    /**
     * Creating a request
     */
    val apiBuilder = ApiBuilder()
    apiBuilder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
    apiBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())
    val url = "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") + "." +
        Prefs.getString("KEY_CLOUD_DOMAIN", "cloud-domain.example") + "/api/em/"
    apiBuilder.retrofitBuilder.baseUrl(url)
    apiBuilder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    if (Uri.parse(url).host?.endsWith(".lcl") == true) {
      apiBuilder.retrofitBuilder.client(apiBuilder.unsafeOkHttpClient)
    } else {
      apiBuilder.retrofitBuilder.client(apiBuilder.httpClientBuilder.build())
    }
    val apiRequests = apiBuilder.retrofitBuilder.build().create(ApiRequests::class.java)
    val request = Request(
      auth = Authentication(),
      method = ApiMethod(
        method = ApiMethod.Method.SEND_MATERIAL,
        params = Params(propertyId = propertyId, maintenanceRequestId = maintenanceRequestId)
      )
    )

    // get apCode
    val apCode = ApCodeDao.fetchApCodeFor(propertyId, apCodeId)!!

    val material = Material(
      assetTypeId = apCode.assetTypeId,
      materialId = apCode.apCodeId,
      itemGlAccountId = apCode.itemGlAccountId
    )

    if (isIncludeMaterialId(materialId)) {
      material.materialId = materialId
    }

    // category->fixed asset->assetId and retireAssetId
    if (assetId != 0) {
      material.assetId = assetId
    }

    if (retireAssetId != 0) {
      material.retireAssetId = retireAssetId
    }

    if (isPostedOn) {
      material.isPostedOn = 1
      material.postedOn = postedOn
    } else {
      // Unlike in sendInventoryMaterial, this branch sets only isPostedOn to 0 and leaves postedOn
      // as Material sets it.
      material.isPostedOn = 0
    }

    request.method.params?.material = material
    getMaterialApiCall = apiRequests.sendWorkOrderServerRequest(request)
    getMaterialApiCall?.enqueue(
      CallBackResponse(
        object : CallBackResponse.CallBack {
          // The reply is handled the same way as in the other send methods: body code 200 goes to
          // onSuccess, and any other code goes to onFailed.
          override fun onSuccess(response: Response<ServerResponse>) {
            if (response.isSuccessful) {
              response.body()?.response?.let {
                if (it.code != 200) {
                  onFailed(it.result.message)
                } else {
                  onSuccess(it.result.message)
                }
              }
            }
          }

          override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
            onFailed(message.orEmpty())
          }
        }
      )
    )
  }

  /**
   * Cancels the call held in getMaterialApiCall, the last one enqueued by any method here, and
   * disposes the pick-list write subscription. Both are null-checked, so calling this with nothing
   * pending does nothing.
   */
  fun onClear() {
    getMaterialApiCall?.cancel()
    disposable?.dispose()
  }

  /**
   * -1 is the default materialId of the send methods and marks that the caller gave no material
   * id, so apCode.apCodeId stays in place.
   */
  private fun isIncludeMaterialId(materialId: Int) = materialId != -1

}
