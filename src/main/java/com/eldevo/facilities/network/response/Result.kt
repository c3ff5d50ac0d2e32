package com.eldevo.facilities.network.response

import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.ModelCompanyLocale
import com.eldevo.facilities.models.ModelCompanyPreferences
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.ModelPropertyTimeZone
import com.eldevo.facilities.models.ModelSmartDoorCode
import com.eldevo.facilities.models.ModelUserPermissions
import com.eldevo.facilities.models.inspections.InspectionStatuses
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.materials.ApCode
import com.eldevo.facilities.models.materials.Asset
import com.eldevo.facilities.models.materials.AssetLocation
import com.eldevo.facilities.models.materials.FixedAsset
import com.eldevo.facilities.models.unit.ModelResident
import com.eldevo.facilities.models.unit.UnitSpaces
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.picklist.Building
import com.eldevo.facilities.models.workorder.picklist.MaintenanceAction
import com.eldevo.facilities.models.workorder.picklist.MaintenanceTemplates
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderCategory
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderLocation
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderPriority
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderProblem
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderStatus
import com.google.gson.annotations.SerializedName

/**
 * The result of every method; each method fills only its own fields, the rest keep their
 * defaults.
 */
class Result(
    // tokens
    @SerializedName(value = "accessToken")
    val accessToken: String = "",
    @SerializedName(value = "refreshToken")
    val refreshToken: String = "",

    // single sign on
    @SerializedName(value = "isSamlSsoEnabled")
    val isSamlSsoEnabled: Boolean = false,
    @SerializedName(value = "isHideLoginForm")
    val isHideLoginForm: Boolean = false,
    @SerializedName(value = "key")
    val key: String? = null,
    @SerializedName(value = "samlLoginUrl")
    val samlLoginUrl: String? = null,

    // logged in user
    @SerializedName(value = "userId")
    val userId: Int = 0,
    @SerializedName(value = "companyEmployeeId")
    val companyEmployeeId: Int = 0,
    @SerializedName(value = "userName")
    val userName: String = "",
    @SerializedName(value = "cId")
    val cId: Int = 0,
    @SerializedName(value = "companyName")
    val companyName: String = "",
    @SerializedName(value = "firstName")
    val firstName: String = "",
    @SerializedName(value = "lastName")
    val lastName: String = "",
    @SerializedName(value = "userPreferredLocale")
    val userPreferredLocale: String = "",
    @SerializedName(value = "email")
    val email: String? = null,
    @SerializedName(value = "companyLocales")
    val companyLocales: List<ModelCompanyLocale> = arrayListOf(),
    @SerializedName(value = "companyPreferences")
    val companyPreferences: List<ModelCompanyPreferences> = arrayListOf(),
    @SerializedName(value = "userAssignedProperties")
    val userAssignedProperties: List<ModelProperty> = arrayListOf(),

    // app details
    @SerializedName(value = "updateType")
    val updateType: Int = 0,
    @SerializedName(value = "latestVersion")
    val latestVersion: Int = 0,

    // pick lists
    @SerializedName(value = "userPermissions")
    val userPermissions: MutableList<ModelUserPermissions>? = null,
    @SerializedName(value = "inspectionStatuses")
    val inspectionStatuses: List<InspectionStatuses>? = null,
    @SerializedName(value = "propertyTimeZone")
    val propertyTimeZone: List<ModelPropertyTimeZone>? = null,
    @SerializedName(value = "maintenanceActions")
    val maintenanceActions: MutableList<MaintenanceAction>? = null,
    @SerializedName(value = "workOrderProblemList")
    val workOrderProblemList: List<ModelWorkOrderProblem>? = null,
    @SerializedName(value = "maintenanceCategories")
    val maintenanceCategories: List<ModelWorkOrderCategory>? = null,
    @SerializedName(value = "workOrderLocationList")
    val workOrderLocationList: List<ModelWorkOrderLocation>? = null,
    @SerializedName(value = "maintenancePriorities")
    val maintenancePriorities: List<ModelWorkOrderPriority>? = null,
    @SerializedName(value = "workOrderStatusList")
    val workOrderStatusList: MutableList<ModelWorkOrderStatus>? = null,
    @SerializedName(value = "assignedToUserList")
    val assignedToUserList: List<ModelAssignedToUser>? = null,
    @SerializedName(value = "workOrderTemplateList")
    val workOrderTemplateList: MutableList<MaintenanceTemplates>? = null,
    @SerializedName(value = "propertyBuildingData")
    val propertyBuildingData: MutableList<Building>? = null,

    // units and residents
    @SerializedName(value = "unitSpaces")
    val unitSpaces: List<UnitSpaces>? = null,
    @SerializedName(value = "pastResidents")
    val pastResidents: List<ModelResident>? = null,

    // work orders and inspections
    @SerializedName(value = "modelWorkOrderList")
    val modelWorkOrderList: List<ModelWorkOrder>? = null,
    @SerializedName(value = "modelInspectionList")
    val modelInspectionList: MutableList<ModelInspection>? = null,
    @SerializedName(value = "historicalInspectionList")
    val historicalInspectionList: MutableList<ModelInspection>? = null,
    @SerializedName(value = "lastSyncOn")
    val lastSyncOn: Long? = null,
    @SerializedName(value = "useItemCatalog")
    val useItemCatalog: Boolean? = null,

    // files
    @SerializedName(value = "attachments")
    val attachments: List<ModelAttachment>? = null,
    @SerializedName(value = "customerProfiles")
    val customerProfiles: List<CustomerProfile>? = null,
    @SerializedName(value = "inspectionSignature")
    val inspectionSignature: List<CustomerProfile>? = null,

    // messages and door locks
    @SerializedName(value = "message")
    val message: String = "",
    @SerializedName(value = "smartDoorCodes")
    val smartDoorCodes: List<ModelSmartDoorCode>? = null,
    @SerializedName(value = "status")
    val status: String? = null,

    // materials
    @SerializedName(value = "apCodes")
    val apCodes: List<ApCode>? = null,
    @SerializedName(value = "assetLocations")
    val assetLocations: List<AssetLocation>? = null,
    @SerializedName(value = "assets")
    val assets: List<Asset>? = null,
    @SerializedName(value = "fixedAssets")
    val fixedAssets: List<FixedAsset>? = null
)
