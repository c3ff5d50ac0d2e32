/*
 * Server stand-in (test scope, not part of the app): the API methods of the app's server.
 *
 * One function per method.name (the 23 methods of ApiMethod.Method), each computing its answer
 * from the Store and the request, and writing what the app sends into the Store. Errors are thrown
 * as ApiError(code, message) and sent as HTTP 200 with response.error, the way the app's
 * CallBackResponse reads them (111 unknown subdomain, 113 authorization failed, 404 "Token expired",
 * 418 SAML only, 301 no access to the property, 324 open subtasks, 300 already completed, ...).
 */
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.TimeZone
import stubs.server.Store.Companion.now
import stubs.server.Store.Companion.wire

class ApiError(val code: Int, override val message: String) : Exception(message)

/** One API call: the request envelope, the file parts of a multipart body and the Host it was sent to. */
class ApiCall(val path: String, val host: String, val body: JsonObject, val files: List<FilePart>, val bearer: String?) {
    val auth: JsonObject = body.obj("auth") ?: JsonObject()
    val method: JsonObject = body.obj("method") ?: JsonObject()
    val methodName: String = method.str("name") ?: method.str("method") ?: method.str("methodName") ?: method.str("apiMethodName") ?: ""
    val params: JsonObject = method.obj("params") ?: JsonObject()
    val requestId: String? = body.str("requestId")
    val subdomain: String = host.substringBefore(':').substringBefore('.').lowercase()
    lateinit var user: JsonObject
    val pendingFiles = files.toMutableList()
}

class Api(private val store: Store) {

    private val authMethods = setOf("getaccesstoken", "refreshaccesstoken", "getclientsamlssodetails", "forgotcompanyuserpassword")

    private val handlers: Map<String, (ApiCall) -> JsonElement?> = mapOf(
        "getaccesstoken" to ::getAccessToken,
        "refreshaccesstoken" to ::refreshAccessToken,
        "getclientsamlssodetails" to ::getClientSamlSsoDetails,
        "forgotcompanyuserpassword" to ::forgotCompanyUserPassword,
        "getfacilityapppreference" to ::getFacilityAppPreference,
        "getappdetails" to ::getAppDetails,
        "sendnotificationsettings" to ::sendNotificationSettings,
        "getfacilityapppicklists" to ::getPickLists,
        "getpropertyresidentsandunits" to ::getResidentsAndUnits,
        "getmytasks" to ::getMyTasks,
        "getworkorders" to ::getWorkOrders,
        "getinspections" to ::getInspections,
        "sendworkorderrequest" to ::sendWorkOrderRequest,
        "sendinspectionsrequest" to ::sendInspectionsRequest,
        "sendinspectionattachments" to ::sendInspectionAttachments,
        "getmaintenanceattachments" to ::getMaintenanceAttachments,
        "getmaintenancedoorlocks" to ::getMaintenanceDoorLocks,
        "changemaintenancedoorlock" to ::changeMaintenanceDoorLock,
        "getmaterialpicklist" to ::getMaterialPickList,
        "materialpicklist" to ::getMaterialPickList,
        "sendmaterial" to ::sendMaterial,
        "sendemail" to ::sendEmail,
        "sendsms" to ::sendSms,
        "sendfeedback" to ::sendFeedback,
    )

    /** Runs one call and gives its result (the answer's response.result), or throws ApiError. */
    fun handle(c: ApiCall): JsonElement? {
        if (c.subdomain != store.company.str("subdomain")?.lowercase())
            throw ApiError(111, "Unable to load the database for subdomain '${c.subdomain}'")
        val key = Store.normalizeMethod(c.methodName)
        val handler = handlers[key] ?: throw ApiError(109, "API '${c.methodName}' does not exist")
        if (key !in authMethods) authenticate(c)
        return handler(c)
    }

    private fun authenticate(c: ApiCall) {
        val session = store.sessions.firstOrNull { it.str("accessToken") == c.bearer && c.bearer != null }
            ?: throw ApiError(113, "Authorization failed")
        if (session.long("accessExpiresAt") <= now()) throw ApiError(404, "Token expired")
        c.user = store.users.first { it.int("userId") == session.int("userId") }
    }

    // ---------------------------------------------------------------- auth

    private fun getAccessToken(c: ApiCall): JsonElement {
        val user = store.userByName(c.auth.str("username")) ?: throw ApiError(113, "Invalid username or password")
        val otp = c.params.str("otpcode")
        if (!otp.isNullOrEmpty()) {
            val token = store.samlTokens.firstOrNull { it.str("userToken") == otp && it.str("username").equals(user.str("userName"), true) }
            if (token == null || token.bool("used") || token.long("expiresAt") < now())
                throw ApiError(113, "The single sign-on token is invalid or has expired")
            token.addProperty("used", true)
        } else {
            if (user.bool("_mustUseSaml")) throw ApiError(418, "Please sign in with single sign-on")
            if (user.str("_password") != c.auth.str("password")) throw ApiError(113, "Invalid username or password")
        }
        val session = JsonObject().apply {
            addProperty("userId", user.int("userId"))
            addProperty("deviceId", c.auth.str("deviceId"))
            addProperty("createdOn", now())
        }
        store.sessions += session
        return issueTokens(session)
    }

    private fun issueTokens(session: JsonObject): JsonObject {
        session.addProperty("accessToken", store.newToken())
        session.addProperty("refreshToken", store.newToken())
        session.addProperty("accessExpiresAt", now() + store.settings.long("accessTokenSeconds").takeIf { it > 0 }.let { it ?: 3600 })
        session.addProperty("refreshExpiresAt", now() + store.settings.long("refreshTokenSeconds").takeIf { it > 0 }.let { it ?: 2_592_000 })
        return JsonObject().apply {
            addProperty("accessToken", session.str("accessToken"))
            addProperty("refreshToken", session.str("refreshToken"))
        }
    }

    private fun refreshAccessToken(c: ApiCall): JsonElement {
        val token = c.params.str("getRefreshToken") ?: c.params.str("refreshToken")
        val session = store.sessions.firstOrNull { token != null && it.str("refreshToken") == token }
        if (session == null || session.long("refreshExpiresAt") <= now()) throw ApiError(113, "The refresh token is not valid")
        return issueTokens(session)
    }

    private fun getClientSamlSsoDetails(c: ApiCall): JsonElement {
        val enabled = store.company.bool("samlSsoEnabled")
        val key = store.company.str("samlKey")
        return JsonObject().apply {
            addProperty("isSamlSsoEnabled", enabled)
            addProperty("isHideLoginForm", enabled && store.company.bool("hideLoginForm"))
            if (enabled) {
                addProperty("key", key)
                addProperty("samlLoginUrl", "https://${c.host}/saml/login?key=$key")
            }
        }
    }

    private fun forgotCompanyUserPassword(c: ApiCall): JsonElement {
        val given = listOfNotNull(c.params.str("email"), c.params.str("username")).filter { it.isNotBlank() }
        val user = store.users.firstOrNull { u -> given.any { it.equals(u.str("email"), true) || it.equals(u.str("userName"), true) } }
            ?: throw ApiError(113, "The email address or subdomain is incorrect")
        val token = store.newToken()
        store.passwordResets += JsonObject().apply {
            addProperty("token", token); addProperty("userId", user.int("userId"))
            addProperty("email", user.str("email")); addProperty("createdOn", now()); addProperty("expiresAt", now() + 86400)
        }
        store.outboxEmails += JsonObject().apply {
            addProperty("to", user.str("email")); addProperty("subject", "Reset your password")
            addProperty("content", "Use this code to choose a new password: $token"); addProperty("createdOn", now())
        }
        return message("An email with instructions has been sent to ${user.str("email")}")
    }

    // ---------------------------------------------------------------- user, app, push

    private fun getFacilityAppPreference(c: ApiCall): JsonElement {
        val u = c.user
        return JsonObject().apply {
            for (k in listOf("userId", "companyEmployeeId", "userName", "firstName", "lastName", "userPreferredLocale", "email")) add(k, u.get(k))
            addProperty("cId", store.company.int("cId"))
            addProperty("companyName", store.company.str("companyName"))
            add("companyLocales", wire(store.company.arr("companyLocales")))
            add("companyPreferences", wire(store.company.arr("companyPreferences")))
            add("userAssignedProperties", assignedProperties(u))
        }
    }

    private fun assignedProperties(u: JsonObject) = jsonArrayOf(u.arr("_properties").objects().mapNotNull { link ->
        store.property(link.int("propertyId"))?.let { p ->
            JsonObject().apply {
                addProperty("propertyId", p.int("propertyId"))
                addProperty("propertyName", p.str("propertyName"))
                addProperty("isIntegrated", p.bool("isIntegrated"))
                addProperty("boolIsAccessInspectionManager", link.bool("boolIsAccessInspectionManager"))
                add("propertyPreferences", wire(p.arr("propertyPreferences")))
            }
        }
    })

    private fun getAppDetails(c: ApiCall): JsonElement? {
        val version = c.params.int("appVersionCode")
        val latest = store.settings.int("latestVersion")
        val updateType = when {
            version < store.settings.int("minSupportedVersion") -> 2 // FORCE_UPDATE
            version < latest -> 1 // ROUTINE_UPDATE
            else -> return null // no update: the app goes ahead
        }
        return JsonObject().apply { addProperty("updateType", updateType); addProperty("latestVersion", latest) }
    }

    private fun sendNotificationSettings(c: ApiCall): JsonElement {
        val deviceId = c.auth.str("deviceId")
        val reg = store.deviceRegistrations.firstOrNull { it.int("userId") == c.user.int("userId") && it.str("deviceId") == deviceId }
            ?: JsonObject().also { store.deviceRegistrations += it }
        reg.addProperty("userId", c.user.int("userId"))
        reg.addProperty("deviceId", deviceId)
        for (k in listOf("isNotificationEnabled", "deviceToken", "newServiceRequest", "emergencyNewServiceRequest", "assignedToMe",
            "emergencyAssignedToMe", "scheduledReminders", "remindMeIn")) reg.add(k, c.params.get(k))
        reg.addProperty("modifiedOn", now())
        return message("Notification settings saved")
    }

    // ---------------------------------------------------------------- property sync

    private fun propertyId(c: ApiCall): Int {
        val pid = c.params.first("propertyIds", "arrPropertyIds")?.let { if (it.isJsonArray) it.asJsonArray.firstOrNull()?.asInt else it.asInt }
            ?: c.params.int("propertyId").takeIf { it > 0 }
            ?: throw ApiError(303, "propertyIds is missing")
        checkProperty(c, pid)
        return pid
    }

    private fun checkProperty(c: ApiCall, pid: Int) {
        if (c.user.arr("_properties").objects().none { it.int("propertyId") == pid })
            throw ApiError(301, "You have no permission for property $pid")
    }

    private fun since(c: ApiCall): Long? = c.params.long("lastSyncOn").takeIf { it > 0 }

    private fun changed(o: JsonObject, since: Long?) = since == null || o.long("_modifiedOn") >= since

    private fun forProperty(o: JsonObject, pid: Int) = o.int("propertyId").let { it == pid || it == 0 }

    private fun getPickLists(c: ApiCall): JsonElement {
        val start = now()
        val pid = propertyId(c)
        val since = since(c)
        val result = JsonObject()
        result.add("userAssignedProperties", assignedProperties(c.user))
        result.add("userPermissions", jsonArrayOf(c.user.obj("_permissions")?.entrySet().orEmpty().map { (k, v) ->
            JsonObject().apply { addProperty("permission", k); add("value", v) }
        }))
        // problems before categories: the app links categories to problems already stored
        for (key in listOf("inspectionStatuses", "propertyTimeZone", "maintenanceActions", "workOrderProblemList", "maintenanceCategories",
            "workOrderLocationList", "maintenancePriorities", "workOrderStatusList", "workOrderTemplateList")) {
            result.add(key, jsonArrayOf(store.pickList(key).filter { forProperty(it, pid) && changed(it, since) }.map { wire(it) }))
        }
        result.add("assignedToUserList", jsonArrayOf(store.users.filter { u ->
            changed(u, since) && u.arr("_properties").objects().any { it.int("propertyId") == pid }
        }.map { u ->
            JsonObject().apply {
                addProperty("id", u.int("companyEmployeeId"))
                addProperty("propertyId", pid)
                addProperty("companyUserId", u.int("userId"))
                addProperty("nameFirst", u.str("firstName"))
                addProperty("nameLast", u.str("lastName"))
                addProperty("nameFull", store.fullName(u))
                addProperty("isDisable", u.bool("_disabled"))
                addProperty("includeInMaintenanceRequest", true)
                addProperty("includeInInspection", true)
            }
        }))
        result.add("propertyBuildingData", jsonArrayOf(store.buildings.filter { it.int("propertyId") == pid && changed(it, since) }.map { wire(it) }))
        result.addProperty("lastSyncOn", start)
        return result
    }

    private fun residentWire(r: JsonObject, withOthers: List<JsonObject> = emptyList()) = (wire(r) as JsonObject).also { o ->
        if (withOthers.isNotEmpty()) o.add("other", jsonArrayOf(withOthers.map { wire(it) }))
    }

    private fun getResidentsAndUnits(c: ApiCall): JsonElement {
        val start = now()
        val pid = propertyId(c)
        val since = since(c)
        val spaces = store.units.filter { it.int("propertyId") == pid }.mapNotNull { unit ->
            val occupants = store.residents.filter {
                it.int("propertyId") == pid && !it.bool("isPastResident") &&
                    it.int("_propertyUnitId") == unit.int("propertyUnitId") && it.int("_unitSpaceId") == unit.int("unitSpaceId")
            }
            if (!changed(unit, since) && occupants.none { changed(it, since) }) return@mapNotNull null
            val info = wire(unit) as JsonObject
            val primary = occupants.firstOrNull { it.bool("_primary") } ?: occupants.firstOrNull()
            primary?.let { info.add("residentInfo", residentWire(it, occupants - it)) }
            JsonObject().apply { add("unitInfo", info) }
        }
        return JsonObject().apply {
            add("unitSpaces", jsonArrayOf(spaces))
            add("pastResidents", jsonArrayOf(store.residents.filter {
                it.int("propertyId") == pid && it.bool("isPastResident") && changed(it, since)
            }.map { residentWire(it) }))
            addProperty("lastSyncOn", start)
        }
    }

    /** A work order as the app stores it, with its notes, attachments, histories, materials and labour. */
    fun workOrderWire(wo: JsonObject): JsonObject {
        val id = wo.int("maintenanceRequestId")
        // a deleted work order answered alone to an upload: the app parses these texts of it
        if (wo.bool("_deleted")) return tombstone("maintenanceRequestId", id, wo.int("propertyId"))
            .apply { for (k in listOf("jsonAttachmentApiList", "jsonHistoryApiList", "jsonNotesApiList")) addProperty(k, "[]") }
        val o = wire(wo) as JsonObject
        o.addProperty("isDeleted", false)
        store.priority(wo.int("maintenancePriorityId"), wo.int("propertyId"))?.let { o.addProperty("maintenancePriorityTypeId", it.int("maintenancePriorityTypeId")) }
        o.add("attachments", jsonArrayOf(store.attachmentsOf(id).map { wire(it) }))
        o.add("notes", jsonArrayOf(store.notesOf(id).map { wire(it) }))
        val histories = jsonArrayOf(store.historiesOf(id).sortedByDescending { it.long("historyId") }.map { wire(it) })
        o.add("histories", histories)
        // The app re-reads a single returned work order's histories from this text (api.md §6).
        o.addProperty("jsonHistoryApiList", Store.gson.toJson(histories))
        o.add("materials", jsonArrayOf(store.materialsOf(id).map { wire(it) }))
        val labors = store.laborsOf(id)
        if (labors.isNotEmpty()) o.add("labors", jsonArrayOf(labors.map { wire(it) })) // an empty list must not be sent
        return o
    }

    private fun tombstone(key: String, id: Int, pid: Int) = JsonObject().apply {
        addProperty(key, id); addProperty("propertyId", pid); addProperty("isDeleted", true)
    }

    private fun csv(f: JsonObject?, key: String): Set<Int>? =
        f?.str(key)?.split(',')?.mapNotNull { it.trim().toIntOrNull() }?.toSet()?.takeIf { it.isNotEmpty() }

    private fun unitNumberOf(wo: JsonObject) = wo.obj("unitInfo")?.let { ui ->
        store.units.firstOrNull { it.int("propertyUnitId") == ui.int("propertyUnitId") && it.int("propertyId") == wo.int("propertyId") }?.str("unitNumber")
    }

    private fun matchesWorkOrderFilter(wo: JsonObject, f: JsonObject?): Boolean {
        if (f == null) return true
        f.str("referenceNumber")?.takeIf { it.isNotBlank() }?.let { if (wo.int("maintenanceRequestId").toString() != it.trim()) return false }
        f.str("searchKeyword")?.takeIf { it.isNotBlank() }?.let { if (unitNumberOf(wo)?.contains(it.trim(), true) != true) return false }
        csv(f, "maintenanceRequestTypes")?.let { if (wo.int("maintenanceRequestTypeId") !in it) return false }
        csv(f, "assignedEmployees")?.let { if (wo.int("companyEmployeeId") !in it) return false }
        csv(f, "maintenancePriorityTypes")?.let { if (wo.int("maintenancePriorityId") !in it) return false }
        csv(f, "maintenanceStatusTypes")?.let { if (wo.int("maintenanceStatusId") !in it) return false }
        csv(f, "maintenanceTemplateIds")?.let { if (wo.int("maintenanceTemplateId") !in it) return false }
        val field = when (f.str("dateType")) {
            "created" -> "createdOn"; "scheduled" -> "scheduledStartDatetime"; "respond" -> "respondDatetime"
            "due" -> "dueDate"; "completed" -> "completedDate"; else -> null
        }
        if (field != null) dateRange(f, wo.int("propertyId"))?.let { if (wo.long(field) !in it) return false }
        return true
    }

    /** The epoch-second range of a filter's interval (10 anytime ... 70 custom), in the property's time zone. */
    private fun dateRange(f: JsonObject, pid: Int): LongRange? {
        val zone = TimeZone.getTimeZone(store.pickList("propertyTimeZone").firstOrNull { it.int("propertyId") == pid }?.str("timeZoneName") ?: "UTC")
        val today = Calendar.getInstance(zone).apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        val dayStart = today.timeInMillis / 1000
        val day = 86400L
        return when (f.int("interval")) {
            20 -> dayStart until dayStart + day
            30 -> dayStart - day until dayStart
            40 -> dayStart - 6 * day until dayStart + day
            50 -> dayStart - 29 * day until dayStart + day
            60 -> dayStart - 89 * day until dayStart + day
            70 -> {
                fun parse(s: String?) = s?.let { v ->
                    listOf("MM/dd/yyyy", "yyyy/MM/dd").firstNotNullOfOrNull { p ->
                        runCatching { SimpleDateFormat(p).apply { timeZone = zone; isLenient = false }.parse(v).time / 1000 }.getOrNull()
                    }
                }
                (parse(f.str("startDate")) ?: 0L) until ((parse(f.str("endDate")) ?: (dayStart)) + day)
            }
            else -> null
        }
    }

    private fun hasInspectionAccess(c: ApiCall, pid: Int) =
        c.user.obj("_permissions")?.int("outstanding_inspections_new") == 1 &&
            c.user.arr("_properties").objects().any { it.int("propertyId") == pid && it.bool("boolIsAccessInspectionManager") }

    private fun getMyTasks(c: ApiCall): JsonElement {
        val start = now()
        val pid = propertyId(c)
        val since = since(c)
        val me = c.user.int("companyEmployeeId")
        val f = c.params.obj("filterData")
        val workOrders = store.workOrders.filter { wo ->
            wo.int("propertyId") == pid && changed(wo, since) &&
                (if (wo.bool("_deleted")) since != null else wo.int("companyEmployeeId") == me && matchesWorkOrderFilter(wo, f))
        }
        val result = JsonObject()
        result.add("modelWorkOrderList", jsonArrayOf(workOrders.map { workOrderWire(it) }))
        val mine = if (hasInspectionAccess(c, pid)) store.inspections.filter { it.int("inspectedBy") == me || it.bool("_deleted") } else emptyList()
        addInspections(result, mine, pid, since, null)
        result.addProperty("lastSyncOn", start)
        return result
    }

    private fun getWorkOrders(c: ApiCall): JsonElement {
        val start = now()
        val pid = propertyId(c)
        val single = c.params.int("maintenanceRequestIds")
        val result = JsonObject()
        if (single > 0) {
            // one work order refreshed in full: the app has just dropped its local notes, attachments and histories
            val wo = store.workOrder(single)?.takeIf { it.int("propertyId") == pid } ?: throw ApiError(405, "Work order $single not found")
            result.add("modelWorkOrderList", jsonArrayOf(listOf(workOrderWire(wo))))
            result.addProperty("useItemCatalog", store.company.arr("companyPreferences").objects()
                .any { it.str("preference") == "USE_ITEM_CATALOG" && it.str("value") == "1" })
        } else {
            val since = since(c)
            val f = c.params.obj("filterData")
            result.add("modelWorkOrderList", jsonArrayOf(store.workOrders.filter { wo ->
                wo.int("propertyId") == pid && changed(wo, since) && (if (wo.bool("_deleted")) since != null else matchesWorkOrderFilter(wo, f))
            }.map { workOrderWire(it) }))
        }
        result.addProperty("lastSyncOn", start)
        return result
    }

    /** An inspection as the app stores it, with its histories and each problem's photos. */
    fun inspectionWire(ins: JsonObject): JsonObject {
        val id = ins.int("inspectionId")
        if (ins.bool("_deleted")) return tombstone("inspectionId", id, ins.int("propertyId"))
        val o = wire(ins) as JsonObject
        o.addProperty("isDeleted", false)
        // only a consolidated inspection carries otherUnitSpaces (the app takes any list as consolidated)
        if (o.arr("otherUnitSpaces").size() == 0) o.remove("otherUnitSpaces")
        o.arr("locations").objects().forEach { loc ->
            loc.arr("problems").objects().forEach { p ->
                p.add("attachments", jsonArrayOf(store.attachments.filter {
                    it.int("_inspectionId") == id && it.int("_problemId") == p.int("inspectionFormLocationProblemId") && !it.bool("_deleted")
                }.map { wire(it) }))
            }
        }
        o.add("histories", jsonArrayOf(store.histories.filter { it.int("_inspectionId") == id }.sortedByDescending { it.long("historyId") }.map { wire(it) }))
        return o
    }

    private fun isOpen(ins: JsonObject) = ins.int("inspectionStatusId") !in setOf(3, 5)

    private fun addInspections(result: JsonObject, candidates: List<JsonObject>, pid: Int, since: Long?, f: JsonObject?) {
        val list = candidates.filter { it.int("propertyId") == pid && changed(it, since) }.filter { ins ->
            if (ins.bool("_deleted")) return@filter since != null
            if (f == null) return@filter true
            f.str("referenceNumber")?.takeIf { it.isNotBlank() }?.let { if (ins.int("inspectionId").toString() != it.trim()) return@filter false }
            csv(f, "inspectionStatusIds")?.let { if (ins.int("inspectionStatusId") !in it) return@filter false }
            csv(f, "assignedEmployees")?.let { if (ins.int("inspectedBy") !in it) return@filter false }
            csv(f, "propertyUnitIds")?.let { if (ins.int("propertyUnitId") !in it) return@filter false }
            csv(f, "unitSpaceIds")?.let { if (ins.int("unitSpaceId") !in it) return@filter false }
            true
        }
        result.add("modelInspectionList", jsonArrayOf(list.filter { it.bool("_deleted") || isOpen(it) }.map { inspectionWire(it) }))
        result.add("historicalInspectionList", jsonArrayOf(list.filter { !it.bool("_deleted") && !isOpen(it) }.map { inspectionWire(it) }))
    }

    private fun getInspections(c: ApiCall): JsonElement {
        val start = now()
        val pid = propertyId(c)
        if (!hasInspectionAccess(c, pid)) throw ApiError(301, "You have no access to inspections of property $pid")
        val result = JsonObject()
        val single = c.params.int("inspectionIds")
        if (single > 0) {
            val ins = store.inspection(single)?.takeIf { it.int("propertyId") == pid } ?: throw ApiError(302, "Inspection $single not found")
            addInspections(result, listOf(ins), pid, null, null)
        } else {
            addInspections(result, store.inspections, pid, since(c), c.params.obj("filterData"))
        }
        result.addProperty("lastSyncOn", start)
        return result
    }

    // ---------------------------------------------------------------- work order changes

    private val workOrderFields = listOf(
        "maintenanceRequestTypeId", "maintenanceLocationId", "maintenanceCategoryId", "maintenanceProblemId", "maintenanceTemplateId",
        "problemDescription", "entryNote", "alarmCode", "permissionToEnter", "dueDate", "respondDatetime", "scheduledStartDatetime",
        "scheduledEndDatetime", "isAllowFloatingMaintenanceRequest", "isVisibleToResident", "locationTypeId"
    )

    private fun sendWorkOrderRequest(c: ApiCall): JsonElement {
        val list = c.params.first("workOrders", "work_orders", "workOrder", "workOrderFilters")?.takeIf { it.isJsonArray }?.asJsonArray.objects()
        if (list.isEmpty()) throw ApiError(302, "workOrders is missing")
        val touched = LinkedHashMap<Int, JsonObject>()
        val messages = ArrayList<String>()
        for (req in list) {
            val id = req.int("maintenanceRequestId")
            if (id == 0) {
                val wo = createWorkOrder(c, req, req.int("parentMaintenanceRequestId"))
                touched[wo.int("maintenanceRequestId")] = wo
                if (wo.int("parentMaintenanceRequestId") == 0)
                    store.subTasksOf(wo.int("maintenanceRequestId")).forEach { touched[it.int("maintenanceRequestId")] = it }
                messages += "Work order ${wo.int("maintenanceRequestId")} created"
                continue
            }
            val wo = store.workOrder(id)?.takeUnless { it.bool("_deleted") } ?: throw ApiError(405, "Work order $id not found")
            checkProperty(c, wo.int("propertyId"))
            if (req.bool("isDeleted") || req.bool("needsDelete")) {
                deleteWorkOrder(c, wo)
                // answered with the deleted work order's tombstone: an answer of the parent alone makes the app drop the parent's unsent notes
                touched[id] = wo
                messages += "Work order $id deleted"
                continue
            }
            messages += updateWorkOrder(c, wo, req)
            touched[id] = wo
        }
        // file parts that no attachment names go to the first work order
        touched.values.firstOrNull()?.let { wo -> c.pendingFiles.toList().forEach { addAttachment(c, wo, null, it) } }
        return JsonObject().apply {
            addProperty("message", messages.joinToString(". ").ifEmpty { "Work order updated" })
            // histories only as jsonHistoryApiList text (api.md §6.3): the app's background parse of a histories array races with its re-read
            add("modelWorkOrderList", jsonArrayOf(touched.values.map { workOrderWire(it).apply { remove("histories") } }))
        }
    }

    private fun defaultOf(key: String, pid: Int, idKey: String) =
        store.pickList(key).firstOrNull { it.int("propertyId") == pid && it.bool("isDefault") && it.bool("isPublished") }?.int(idKey) ?: 0

    private fun createWorkOrder(c: ApiCall, req: JsonObject, parentId: Int): JsonObject {
        val parent = if (parentId > 0) store.workOrder(parentId)?.takeUnless { it.bool("_deleted") } ?: throw ApiError(405, "Work order $parentId not found") else null
        val pid = req.int("propertyId").takeIf { it > 0 } ?: parent?.int("propertyId") ?: throw ApiError(303, "propertyId is missing")
        checkProperty(c, pid)
        val id = store.newMaintenanceRequestId()
        val wo = JsonObject()
        wo.addProperty("maintenanceRequestId", id)
        wo.addProperty("propertyId", pid)
        wo.addProperty("parentMaintenanceRequestId", parent?.int("maintenanceRequestId") ?: 0)
        for (k in workOrderFields) req.el(k)?.let { wo.add(k, it) }
        if (!wo.hasAny("maintenanceRequestTypeId")) wo.addProperty("maintenanceRequestTypeId", 2)
        if (!wo.hasAny("problemDescription")) wo.addProperty("problemDescription", "")
        if (!wo.hasAny("alarmCode")) wo.addProperty("alarmCode", "")
        wo.addProperty("maintenanceStatusId", req.first("companyStatusId", "maintenanceStatusId")?.asInt?.takeIf { it > 0 }
            ?: defaultOf("workOrderStatusList", pid, "companyStatusId"))
        wo.addProperty("maintenancePriorityId", req.first("priority", "maintenancePriorityId")?.asInt?.takeIf { it > 0 }
            ?: defaultOf("maintenancePriorities", pid, "companyPriorityId"))
        wo.addProperty("maintenanceActionId", req.first("companyActionId", "maintenanceActionId")?.asInt ?: 0)
        wo.addProperty("companyEmployeeId", req.first("assignedToUserId", "companyEmployeeId")?.asInt ?: 0)
        wo.addProperty("createdOn", req.long("createdOn").takeIf { it > 0 } ?: now())
        wo.addProperty("completedDate", 0)
        wo.addProperty("originId", 0)
        val unit = req.obj("unitInfo") ?: req
        val unitInfo = JsonObject().apply {
            for (k in listOf("propertyUnitId", "unitSpaceId", "customerId", "leaseId")) addProperty(k, unit.int(k).takeIf { it > 0 } ?: parent?.obj("unitInfo")?.int(k) ?: 0)
        }
        wo.add("unitInfo", unitInfo)
        store.workOrders += wo
        store.touch(wo)
        store.addHistory(32, "Work Order Opened", "Work order opened", c.user, workOrderId = id)
        wo.str("entryNote")?.takeIf { it.isNotBlank() }?.let { addNote(c, wo, it, visible = false, closing = false, entry = true) }
        for (n in req.first("notes", "note")?.takeIf { it.isJsonArray }?.asJsonArray.objects())
            addNote(c, wo, n.str("note") ?: "", n.bool("isVisibleToResident"), n.bool("isClosingNote"))
        for (a in req.arr("attachments").objects()) bindFile(c, a)?.let { addAttachment(c, wo, a, it) }
        if (req.hasAny("maintenanceRequestLabors")) applyLabors(c, wo, req.arr("maintenanceRequestLabors").objects())
        for (child in req.arr("subTaskList").objects()) createWorkOrder(c, child, id)
        if (wo.int("companyEmployeeId") > 0)
            store.addHistory(34, "Assigned", "Assigned to ${store.userByEmployeeId(wo.int("companyEmployeeId"))?.let { store.fullName(it) } ?: ""}", c.user, workOrderId = id)
        if (parent != null) store.touch(parent)
        return wo
    }

    private fun deleteWorkOrder(c: ApiCall, wo: JsonObject) {
        wo.addProperty("_deleted", true)
        store.touch(wo)
        store.subTasksOf(wo.int("maintenanceRequestId")).forEach { it.addProperty("_deleted", true); store.touch(it) }
        store.workOrder(wo.int("parentMaintenanceRequestId"))?.let { parent ->
            store.addHistory(61, "Sub Task Deleted", "Sub task ${wo.int("maintenanceRequestId")} deleted", c.user, workOrderId = parent.int("maintenanceRequestId"))
            store.touch(parent)
        }
    }

    private fun statusType(statusId: Int, pid: Int) = store.status(statusId, pid)?.int("maintenanceStatusTypeId") ?: 0

    private fun updateWorkOrder(c: ApiCall, wo: JsonObject, req: JsonObject): String {
        val id = wo.int("maintenanceRequestId")
        val pid = wo.int("propertyId")
        val bulk = req.bool("isFromBulkCompleteSubtasks")
        val newStatus = req.first("companyStatusId", "maintenanceStatusId")?.asInt?.takeIf { it > 0 && it != wo.int("maintenanceStatusId") }
        if (newStatus != null) {
            if (store.status(newStatus, pid) == null) throw ApiError(304, "Status $newStatus is not known for property $pid")
            val closing = statusType(newStatus, pid) in setOf(3, 4)
            val openSubTasks = store.subTasksOf(id).filter { statusType(it.int("maintenanceStatusId"), pid) !in setOf(3, 4) }
            if (closing && openSubTasks.isNotEmpty() && !bulk) throw ApiError(324, "Close the sub tasks of this work order first")
        }
        var message = "Work order updated"
        for (k in workOrderFields) req.el(k)?.let { wo.add(k, it) }
        val unitKeys = listOf("propertyUnitId", "unitSpaceId", "customerId", "leaseId")
        (req.obj("unitInfo") ?: req.takeIf { r -> unitKeys.any { r.el(it) != null } })?.let { unit ->
            val old = wo.obj("unitInfo")
            val sameUnit = unit.int("propertyUnitId") == old?.int("propertyUnitId")
            // ids left out (the app leaves out zeros) keep their value while the unit stays the same
            wo.add("unitInfo", JsonObject().apply { for (k in unitKeys) addProperty(k, unit.el(k)?.asInt ?: if (sameUnit) old?.int(k) ?: 0 else 0) })
        }

        req.first("assignedToUserId", "companyEmployeeId")?.asInt?.takeIf { it != wo.int("companyEmployeeId") }?.let { emp ->
            wo.addProperty("companyEmployeeId", emp)
            val name = store.userByEmployeeId(emp)?.let { store.fullName(it) } ?: "nobody"
            store.addHistory(34, "Assigned", "Assigned to $name", c.user, workOrderId = id)
            message = "Work order assigned to $name"
        }
        req.first("priority", "maintenancePriorityId")?.asInt?.takeIf { it > 0 && it != wo.int("maintenancePriorityId") }?.let { pr ->
            wo.addProperty("maintenancePriorityId", pr)
            store.addHistory(47, "Priority Changed", "Priority changed to ${store.priority(pr, pid)?.str("priorityName") ?: pr}", c.user, workOrderId = id)
            message = "Priority changed"
        }
        req.first("companyActionId", "maintenanceActionId")?.asInt?.takeIf { it != wo.int("maintenanceActionId") }?.let { action ->
            wo.addProperty("maintenanceActionId", action)
            val name = store.pickList("maintenanceActions").firstOrNull { it.int("companyActionId") == action }?.str("actionName") ?: "none"
            store.addHistory(63, "Action Changed", "Action changed to $name", c.user, workOrderId = id)
            message = "Action changed"
        }
        for (n in req.first("notes", "note")?.takeIf { it.isJsonArray }?.asJsonArray.objects()) {
            addNote(c, wo, n.str("note") ?: "", n.bool("isVisibleToResident"), n.bool("isClosingNote"))
            message = "Note added"
        }
        for (e in req.arr("expenseHistory").objects()) {
            val startTime = e.first("laborStartTime", "labourStartTimeStamp")?.asLong ?: 0
            val endTime = e.first("laborEndTime", "labourEndTimeStamp")?.asLong ?: 0
            addLabor(c, wo, JsonObject().apply {
                addProperty("companyEmployeeId", c.user.int("companyEmployeeId"))
                addProperty("laborStartDatetime", startTime); addProperty("laborEndDatetime", endTime)
            })
        }
        for (a in req.arr("attachments").objects()) applyAttachment(c, wo, a)
        if (req.hasAny("maintenanceRequestLabors")) message = applyLabors(c, wo, req.arr("maintenanceRequestLabors").objects())
        for (child in req.arr("subTaskList").objects()) createWorkOrder(c, child, id)
        if (newStatus != null) {
            setStatus(c, wo, newStatus)
            if (statusType(newStatus, pid) in setOf(3, 4) && bulk)
                store.subTasksOf(id).filter { statusType(it.int("maintenanceStatusId"), pid) !in setOf(3, 4) }.forEach { setStatus(c, it, newStatus) }
            message = "Status changed to ${store.status(newStatus, pid)?.str("statusName")}"
        }
        store.touch(wo)
        return message
    }

    private fun setStatus(c: ApiCall, wo: JsonObject, statusId: Int) {
        val pid = wo.int("propertyId")
        wo.addProperty("maintenanceStatusId", statusId)
        wo.addProperty("completedDate", if (statusType(statusId, pid) in setOf(3, 4)) now() else 0)
        store.addHistory(44, "Status Changed", "Status changed to ${store.status(statusId, pid)?.str("statusName")}", c.user,
            workOrderId = wo.int("maintenanceRequestId"))
        store.touch(wo)
    }

    private fun addNote(c: ApiCall, wo: JsonObject, text: String, visible: Boolean, closing: Boolean, entry: Boolean = false) {
        store.notes += JsonObject().apply {
            addProperty("noteId", store.newNoteId())
            addProperty("maintenanceRequestId", wo.int("maintenanceRequestId"))
            addProperty("note", text)
            addProperty("companyUserName", store.fullName(c.user))
            addProperty("isVisibleToResident", visible)
            addProperty("isEntryNote", entry)
            addProperty("isClosingNote", closing)
            addProperty("createdOn", now())
        }
        if (!entry) store.addHistory(39, "Note Added", text, c.user, workOrderId = wo.int("maintenanceRequestId"))
        store.touch(wo)
    }

    /** The file part that an attachment names (by idempotent, fileId, fileName or fileAssociationIds). */
    private fun bindFile(c: ApiCall, a: JsonObject): FilePart? {
        val names = listOf("idempotent", "fileId", "fileName", "fileAssociationIds").mapNotNull { a.str(it) }
        return c.pendingFiles.firstOrNull { it.name in names }?.also { c.pendingFiles.remove(it) }
    }

    private fun visibility(a: JsonObject): Int? {
        val key = listOf("attachmentVisibleToResident", "isVisibleToResident", "visibleToResident").firstOrNull { a.el(it) != null } ?: return null
        return if (a.bool(key)) 1 else 0
    }

    private fun noteOf(a: JsonObject) = a.first("note", "fileNote", "attachmentNote")?.asString

    private fun addAttachment(c: ApiCall, wo: JsonObject, a: JsonObject?, file: FilePart) {
        c.pendingFiles.remove(file)
        val fid = store.newFileAssociationId()
        store.files[fid] = file.bytes
        store.attachments += JsonObject().apply {
            addProperty("fileAssociationId", fid)
            addProperty("fileName", file.fileName ?: "$fid.jpg")
            addProperty("fileNote", a?.let { noteOf(it) } ?: "")
            addProperty("createdOn", now())
            addProperty("attachmentVisibleToResident", a?.let { visibility(it) } ?: 1)
            addProperty("maintenanceRequestId", wo.int("maintenanceRequestId"))
        }
        store.addHistory(43, "Attachment Added", file.fileName ?: "Photo added", c.user, workOrderId = wo.int("maintenanceRequestId"))
        store.touch(wo)
    }

    private fun applyAttachment(c: ApiCall, wo: JsonObject, a: JsonObject) {
        val fid = a.long("fileAssociationId")
        if (fid <= 0) {
            bindFile(c, a)?.let { addAttachment(c, wo, a, it) }
            return
        }
        val stored = store.attachments.firstOrNull { it.long("fileAssociationId") == fid && it.int("maintenanceRequestId") == wo.int("maintenanceRequestId") }
            ?: throw ApiError(310, "Attachment $fid not found")
        if (a.bool("deleteFlag") || a.bool("isDeleted")) {
            stored.addProperty("_deleted", true)
        } else {
            noteOf(a)?.let {
                stored.addProperty("fileNote", it)
                store.addHistory(84, "Attachment Note Changed", it, c.user, workOrderId = wo.int("maintenanceRequestId"))
            }
            visibility(a)?.let { stored.addProperty("attachmentVisibleToResident", it) }
        }
        store.touch(wo)
    }

    private fun applyLabors(c: ApiCall, wo: JsonObject, list: List<JsonObject>): String {
        var message = "Labor saved"
        for (l in list) {
            val laborId = l.int("laborId")
            if (l.bool("laborDelete")) {
                store.labors.removeIf { it.int("laborId") == laborId && it.int("maintenanceRequestId") == wo.int("maintenanceRequestId") }
                message = "Labor deleted"
                store.touch(wo)
            } else if (laborId > 0) {
                val stored = store.labors.firstOrNull { it.int("laborId") == laborId } ?: throw ApiError(302, "Labor $laborId not found")
                for (k in listOf("companyEmployeeId", "maintenanceRequestLaborTypeId", "laborStartDatetime", "laborEndDatetime", "totalLabor", "services"))
                    l.el(k)?.let { stored.add(k, it) }
                price(stored, l.el("totalLabor") == null)
                store.addHistory(41, "Labor Updated", "Labor ${stored.str("totalLabor")}", c.user, workOrderId = wo.int("maintenanceRequestId"))
                store.touch(wo)
            } else {
                addLabor(c, wo, l)
            }
        }
        return message
    }

    private fun addLabor(c: ApiCall, wo: JsonObject, l: JsonObject) {
        val labor = JsonObject()
        labor.addProperty("laborId", store.newLaborId())
        labor.addProperty("maintenanceRequestId", wo.int("maintenanceRequestId"))
        labor.addProperty("companyEmployeeId", l.int("companyEmployeeId").takeIf { it > 0 } ?: c.user.int("companyEmployeeId"))
        labor.addProperty("maintenanceRequestLaborTypeId", l.int("maintenanceRequestLaborTypeId").takeIf { it > 0 } ?: 1)
        labor.addProperty("laborStartDatetime", l.long("laborStartDatetime"))
        labor.addProperty("laborEndDatetime", l.long("laborEndDatetime"))
        l.str("totalLabor")?.let { labor.addProperty("totalLabor", it) }
        labor.addProperty("services", l.str("services") ?: "")
        price(labor, l.str("totalLabor") == null)
        store.labors += labor
        store.addHistory(41, "Labor Added", "Labor ${labor.str("totalLabor")}", c.user, workOrderId = wo.int("maintenanceRequestId"))
        store.touch(wo)
    }

    /** Employee name, total time ("HH:MM" from start and end when not given) and charge of a labour entry. */
    private fun price(labor: JsonObject, computeTotal: Boolean) {
        val employee = store.userByEmployeeId(labor.int("companyEmployeeId"))
        labor.addProperty("employeeName", employee?.let { store.fullName(it) } ?: "")
        if (computeTotal) {
            val minutes = maxOf(0L, labor.long("laborEndDatetime") - labor.long("laborStartDatetime")) / 60
            labor.addProperty("totalLabor", "%02d:%02d".format(minutes / 60, minutes % 60))
        }
        val (h, m) = (labor.str("totalLabor") ?: "00:00").split(':').map { it.trim().toIntOrNull() ?: 0 }.let { it.getOrElse(0) { 0 } to it.getOrElse(1) { 0 } }
        val rate = employee?.str("_perHourRate")?.toDoubleOrNull() ?: 25.0
        val multiplier = when (labor.int("maintenanceRequestLaborTypeId")) { 2 -> 1.5; 3 -> 2.0; else -> 1.0 }
        labor.addProperty("perHourRate", "%.2f".format(rate))
        labor.addProperty("rateMultiplier", "%.1f".format(multiplier))
        labor.addProperty("totalCharge", "%.2f".format((h + m / 60.0) * rate * multiplier))
    }

    // ---------------------------------------------------------------- inspections

    private fun sendInspectionsRequest(c: ApiCall): JsonElement {
        val list = c.params.first("inspections", "inspectionList")?.takeIf { it.isJsonArray }?.asJsonArray.objects()
        if (list.isEmpty()) throw ApiError(302, "inspections is missing")
        val touched = ArrayList<JsonObject>()
        for (req in list) {
            val id = req.int("inspectionId")
            val ins = store.inspection(id)?.takeUnless { it.bool("_deleted") } ?: throw ApiError(302, "Inspection $id not found")
            checkProperty(c, ins.int("propertyId"))
            val signatures = req.arr("inspectionSignatureDetails").objects()
            // the app sets inspectedOn when the inspection is completed, and sends the signatures then
            val inspectedOn = req.long("inspectedOn")
            val completing = req.int("inspectionStatusId") == 3 || signatures.isNotEmpty() || (inspectedOn > 0 && inspectedOn != ins.long("inspectedOn"))
            if (completing && ins.int("inspectionStatusId") in setOf(3, 5)) throw ApiError(300, "Inspection $id was already submitted")
            val askedStatus = req.int("inspectionStatusId").takeIf { it > 0 } ?: if (completing) 3 else null

            req.first("inspectedBy", "assignedToUserId", "assignedTo")?.asInt?.takeIf { it != ins.int("inspectedBy") }?.let { emp ->
                ins.addProperty("inspectedBy", emp)
                store.addHistory(89, "Inspection Assigned", "Assigned to ${store.userByEmployeeId(emp)?.let { store.fullName(it) } ?: "nobody"}", c.user, inspectionId = id)
            }
            req.str("notes")?.takeIf { it != ins.str("notes") }?.let { text ->
                store.addHistory(if (ins.str("notes").isNullOrEmpty()) 91 else 93, "Inspection Note", text, c.user, inspectionId = id)
                ins.addProperty("notes", text)
                ins.addProperty("noteCreatedBy", store.fullName(c.user))
                ins.addProperty("noteCreatedOn", now())
            }
            if (inspectedOn > 0) ins.addProperty("inspectedOn", inspectedOn)
            val answered = mergeLocations(ins, req.arr("locations").objects())
            for (s in signatures) storeSignature(ins, s)
            val newStatus = askedStatus ?: if (answered && ins.int("inspectionStatusId") in setOf(1, 4)) 2 else null
            if (newStatus != null && newStatus != ins.int("inspectionStatusId")) {
                ins.addProperty("inspectionStatusId", newStatus)
                if (newStatus == 3) {
                    if (ins.long("inspectedOn") == 0L) ins.addProperty("inspectedOn", now())
                    store.addHistory(87, "Inspection Completed", "Inspection submitted for review", c.user, inspectionId = id)
                }
            }
            store.touch(ins)
            touched += ins
        }
        return JsonObject().apply {
            addProperty("message", "Inspection saved")
            add("modelInspectionList", jsonArrayOf(touched.map { inspectionWire(it) }))
        }
    }

    /** Writes the answers (failed or not, note, actions, removed photos) into the stored form; true if any answer came. */
    private fun mergeLocations(ins: JsonObject, locations: List<JsonObject>): Boolean {
        var answered = false
        val storedLocations = ins.arr("locations").objects()
        for (loc in locations) for (p in loc.arr("problems").objects()) {
            val problemId = p.int("inspectionFormLocationProblemId")
            val sp = (storedLocations.filter { it.int("inspectionFormLocationId") == loc.int("inspectionFormLocationId") } + storedLocations)
                .flatMap { it.arr("problems").objects() }.firstOrNull { it.int("inspectionFormLocationProblemId") == problemId } ?: continue
            p.el("isFailed")?.let { sp.add("isFailed", it); answered = true }
            p.str("note")?.let { sp.addProperty("note", it); answered = true }
            for (a in p.arr("actions").objects()) {
                val actions = sp.arr("actions").also { if (!sp.hasAny("actions")) sp.add("actions", it) }
                val sa = actions.objects().firstOrNull { it.int("actionId") == a.int("actionId") } ?: JsonObject().also { na ->
                    val pick = store.pickList("maintenanceActions").firstOrNull { it.int("companyActionId") == a.int("actionId") }
                    na.addProperty("actionId", a.int("actionId"))
                    na.addProperty("name", pick?.str("actionName") ?: "")
                    na.addProperty("actionTypeId", pick?.int("actionTypeId") ?: 0)
                    actions.add(na)
                }
                sa.addProperty("isSelected", a.bool("isSelected"))
                answered = true
            }
            for (a in p.arr("attachments").objects()) if (a.bool("isDeleted") || a.bool("deleteFlag"))
                store.attachments.firstOrNull { it.long("fileAssociationId") == a.long("fileAssociationId") }?.addProperty("_deleted", true)
        }
        return answered
    }

    private fun storeSignature(ins: JsonObject, s: JsonObject) {
        val sigId = s.int("inspectionSignatureId")
        store.signatures.removeIf { it.int("inspectionSignatureId") == sigId }
        store.signatures += JsonObject().apply {
            addProperty("inspectionSignatureId", sigId)
            addProperty("inspectionId", ins.int("inspectionId"))
            for (k in listOf("customerId", "leaseId", "unitSpaceId")) addProperty(k, s.int(k))
            addProperty("fileName", s.str("fileName") ?: "$sigId.png")
            addProperty("fileData", s.str("fileData") ?: Base64.getEncoder().encodeToString(Store.png(Store.colorFor(sigId))))
        }
        val other = ins.arr("otherUnitSpaces").objects().firstOrNull { s.int("unitSpaceId") > 0 && it.int("unitSpaceId") == s.int("unitSpaceId") && it.int("customerId") == s.int("customerId") }
        if (other != null) other.addProperty("inspectionSignatureId", sigId) else ins.addProperty("inspectionSignatureId", sigId)
    }

    private fun sendInspectionAttachments(c: ApiCall): JsonElement {
        val list = c.params.arr("inspectionAttachmentList").objects()
        if (list.isEmpty() || c.files.isEmpty()) throw ApiError(127, "A photo and its inspectionAttachmentList entry are required")
        val out = JsonArray()
        for (d in list) {
            val file = bindFile(c, d) ?: c.pendingFiles.firstOrNull()?.also { c.pendingFiles.remove(it) } ?: throw ApiError(127, "No file part for ${d.str("fileAssociationIds")}")
            val ins = store.inspection(d.int("inspectionId"))?.takeUnless { it.bool("_deleted") } ?: throw ApiError(302, "Inspection ${d.int("inspectionId")} not found")
            checkProperty(c, ins.int("propertyId"))
            val fid = store.newFileAssociationId()
            store.files[fid] = file.bytes
            val name = file.fileName ?: "$fid.jpg"
            store.attachments += JsonObject().apply {
                addProperty("fileAssociationId", fid); addProperty("fileName", name); addProperty("fileNote", "")
                addProperty("createdOn", now()); addProperty("attachmentVisibleToResident", 0)
                addProperty("_inspectionId", ins.int("inspectionId"))
                addProperty("_locationId", d.int("inspectionFormLocationId"))
                addProperty("_problemId", d.int("inspectionFormLocationProblemId"))
            }
            store.addHistory(97, "Photo Added", name, c.user, inspectionId = ins.int("inspectionId"))
            store.touch(ins)
            out.add(JsonObject().apply { addProperty("fileAssociationId", fid); addProperty("fileName", name) })
        }
        return out
    }

    // ---------------------------------------------------------------- files, locks, materials, messages

    private fun getMaintenanceAttachments(c: ApiCall): JsonElement {
        val signatureId = c.params.first("inspectionSignatureId", "signatureId")?.asInt ?: 0
        if (signatureId > 0) {
            val sig = store.signatures.firstOrNull { it.int("inspectionSignatureId") == signatureId } ?: throw ApiError(310, "Signature $signatureId not found")
            return JsonObject().apply { add("inspectionSignature", jsonArrayOf(listOf(wire(sig)))) }
        }
        val customerId = c.params.int("customerId")
        if (customerId > 0) {
            val photo = store.profileImages[customerId]
            return JsonObject().apply {
                add("customerProfiles", jsonArrayOf(listOfNotNull(photo?.let {
                    JsonObject().apply {
                        addProperty("customerId", customerId); addProperty("fileName", "$customerId.png")
                        addProperty("fileData", Base64.getEncoder().encodeToString(it))
                    }
                })))
            }
        }
        val ids = c.params.str("files")?.split(',')?.mapNotNull { it.trim().toLongOrNull() } ?: throw ApiError(303, "files is missing")
        return JsonObject().apply {
            add("attachments", jsonArrayOf(ids.mapNotNull { fid ->
                val a = store.attachments.firstOrNull { it.long("fileAssociationId") == fid && !it.bool("_deleted") } ?: return@mapNotNull null
                val bytes = store.files[fid] ?: return@mapNotNull null
                (wire(a) as JsonObject).apply { addProperty("fileData", Base64.getEncoder().encodeToString(bytes)) }
            }))
        }
    }

    private fun workOrderOf(c: ApiCall): JsonObject {
        val id = c.params.first("maintenanceRequestId", "maintenanceRequestIds")?.asInt ?: throw ApiError(303, "maintenanceRequestId is missing")
        val wo = store.workOrder(id)?.takeUnless { it.bool("_deleted") } ?: throw ApiError(405, "Work order $id not found")
        checkProperty(c, wo.int("propertyId"))
        return wo
    }

    private fun lockWire(lock: JsonObject) = (wire(lock) as JsonObject).apply { add("state", JsonObject().apply { addProperty("status", lock.str("status")) }) }

    private fun getMaintenanceDoorLocks(c: ApiCall): JsonElement {
        val wo = workOrderOf(c)
        val unitId = wo.obj("unitInfo")?.int("propertyUnitId") ?: 0
        return JsonObject().apply {
            add("smartDoorCodes", jsonArrayOf(store.smartLocks.filter { it.int("_propertyUnitId") == unitId && unitId > 0 }.map { lockWire(it) }))
        }
    }

    private fun changeMaintenanceDoorLock(c: ApiCall): JsonElement {
        val wo = workOrderOf(c)
        val lockId = c.params.long("maintenanceDoorLockId")
        val lock = store.smartLocks.firstOrNull { it.long("device_id") == lockId && it.int("_propertyUnitId") == wo.obj("unitInfo")?.int("propertyUnitId") }
            ?: throw ApiError(304, "Lock $lockId is not on this work order's unit")
        val state = when (c.params.str("maintenanceDoorLockAction")) {
            "lockDoor" -> "locked"; "unlockDoor" -> "unlocked"
            else -> throw ApiError(304, "maintenanceDoorLockAction must be lockDoor or unlockDoor")
        }
        lock.addProperty("status", state)
        store.touch(lock)
        return JsonObject().apply { addProperty("status", "true"); addProperty("message", "Door $state") }
    }

    private fun getMaterialPickList(c: ApiCall): JsonElement {
        val start = now()
        val pid = propertyId(c)
        val since = since(c)
        fun rows(list: List<JsonObject>) = jsonArrayOf(list.filter { it.int("propertyId") == pid && changed(it, since) }.map { wire(it) })
        return JsonObject().apply {
            add("apCodes", rows(store.apCodes)); add("assetLocations", rows(store.assetLocations))
            add("assets", rows(store.assets)); add("fixedAssets", rows(store.fixedAssets))
            addProperty("lastSyncOn", start)
        }
    }

    private fun number(s: String?) = s?.toDoubleOrNull() ?: 0.0
    private fun plain(d: Double) = if (d == Math.floor(d)) d.toLong().toString() else d.toString()

    private fun sendMaterial(c: ApiCall): JsonElement {
        val wo = workOrderOf(c)
        val pid = wo.int("propertyId")
        val m = c.params.obj("material") ?: throw ApiError(303, "material is missing")
        val typeId = m.int("assetTypeId")
        val existing = m.int("materialId").takeIf { it > 0 }?.let { id ->
            store.materials.firstOrNull { it.int("materialId") == id && it.int("_maintenanceRequestId") == wo.int("maintenanceRequestId") }
                ?: if (store.apCodes.any { it.int("apCodeId") == id && it.int("propertyId") == pid }) null // an add names its catalogue item
                else throw ApiError(302, "Material $id not found")
        }
        fun apCode(id: Int) = store.apCodes.firstOrNull { it.int("apCodeId") == id && it.int("propertyId") == pid }
        var apCode = store.apCodes.firstOrNull { it.int("itemGlAccountId") == m.int("itemGlAccountId") && it.int("propertyId") == pid && m.int("itemGlAccountId") > 0 }
        var quantity = m.str("quantity")?.let { plain(number(it)) } ?: "1"
        var locationId = m.int("assetLocationId")
        var serial = ""
        when (typeId) {
            3, 6 -> { // inventory: take the quantity out of stock
                val q = m.obj("assets")?.let { it.obj(pid.toString()) ?: it.entrySet().firstOrNull()?.value?.asJsonObject } ?: throw ApiError(303, "assets is missing")
                val asset = store.assets.firstOrNull { it.int("assetId") == q.int("assetId") } ?: throw ApiError(302, "Asset ${q.int("assetId")} not found")
                apCode = apCode(asset.int("apCodeId")) ?: apCode
                quantity = plain(number(q.str("quantity")))
                val delta = number(quantity) - number(existing?.str("quantity"))
                asset.addProperty("quantityOnHand", plain(number(asset.str("quantityOnHand")) - delta))
                store.touch(asset)
                if (locationId == 0) locationId = asset.int("assetLocationId")
            }
            1, 2 -> { // fixed asset: placed in the unit, and the one it replaces retired
                val assetId = m.int("assetId")
                val fixed = store.fixedAssets.firstOrNull { it.int("assetId") == assetId } ?: throw ApiError(302, "Fixed asset $assetId not found")
                apCode = apCode(fixed.int("apCodeId")) ?: apCode
                fixed.addProperty("isAssetAvailable", false)
                fixed.addProperty("unitSpaceId", wo.obj("unitInfo")?.int("unitSpaceId") ?: 0)
                fixed.addProperty("placedInServiceOn", now())
                store.touch(fixed)
                serial = fixed.str("serialNumber") ?: ""
                quantity = "1"
                m.int("retireAssetId").takeIf { it > 0 }?.let { rid ->
                    store.fixedAssets.firstOrNull { it.int("assetId") == rid }?.let { it.addProperty("retiredOnDate", now()); store.touch(it) }
                }
            }
        }
        if (apCode == null) throw ApiError(302, "No item matches the material")
        val posted = m.int("isPostedOn") == 1
        val material = existing ?: JsonObject().also {
            it.addProperty("materialId", store.newMaterialId())
            it.addProperty("_maintenanceRequestId", wo.int("maintenanceRequestId"))
            store.materials += it
        }
        material.addProperty("propertyId", pid)
        material.addProperty("isUseApCode", true)
        material.addProperty("apCodeId", apCode.int("apCodeId"))
        material.addProperty("assetLocationId", locationId)
        material.addProperty("serialNumber", serial)
        material.addProperty("material", apCode.str("apCodeName"))
        material.addProperty("quantity", quantity)
        material.addProperty("postedOn", if (posted) m.long("postedOn").takeIf { it > 0 } ?: now() else 0)
        material.addProperty("isPostLink", !posted)
        material.addProperty("isPostLinkDisabled", false)
        material.addProperty("isCreateLinkVisible", false)
        material.addProperty("po", "")
        store.addHistory(42, if (existing == null) "Material Added" else "Material Updated", "${apCode.str("apCodeName")} x $quantity", c.user,
            workOrderId = wo.int("maintenanceRequestId"))
        store.touch(wo)
        return JsonObject().apply {
            addProperty("message", if (existing == null) "Material added" else "Material updated")
            add("modelWorkOrderList", jsonArrayOf(listOf(workOrderWire(wo))))
        }
    }

    private fun residentOf(wo: JsonObject) = wo.obj("unitInfo")?.int("customerId")?.let { store.resident(it) }

    private fun sendEmail(c: ApiCall): JsonElement {
        val wo = workOrderOf(c)
        val content = c.params.obj("emailContent") ?: throw ApiError(303, "emailContent is missing")
        val resident = residentOf(wo) ?: throw ApiError(304, "The work order has no resident to email")
        val files = c.pendingFiles.toList().also { c.pendingFiles.clear() }
        store.outboxEmails += JsonObject().apply {
            addProperty("to", resident.str("residentEmail"))
            addProperty("from", if (content.bool("boolIsUseLoggedInUserEmail")) c.user.str("email") else store.company.str("email"))
            addProperty("subject", content.str("subject")); addProperty("content", content.str("content"))
            addProperty("maintenanceRequestId", wo.int("maintenanceRequestId")); addProperty("createdOn", now())
            add("attachments", jsonArrayOf(files.map { com.google.gson.JsonPrimitive(it.fileName ?: it.name) }))
        }
        store.addHistory(57, "Email Sent", content.str("subject") ?: "", c.user, workOrderId = wo.int("maintenanceRequestId"))
        store.touch(wo)
        return message("Email sent to ${resident.str("residentName")}")
    }

    private fun sendSms(c: ApiCall): JsonElement {
        val wo = workOrderOf(c)
        val text = c.params.str("message")?.takeIf { it.isNotBlank() } ?: throw ApiError(304, "message is missing")
        val resident = residentOf(wo) ?: throw ApiError(304, "The work order has no resident to text")
        store.outboxSms += JsonObject().apply {
            addProperty("to", resident.str("residentPhone")); addProperty("message", text)
            addProperty("maintenanceRequestId", wo.int("maintenanceRequestId")); addProperty("createdOn", now())
        }
        return message("Message sent to ${resident.str("residentName")}")
    }

    private fun sendFeedback(c: ApiCall): JsonElement {
        store.feedback += c.params.deepCopy().apply { addProperty("userId", c.user.int("userId")); addProperty("createdOn", now()) }
        return message("Thank you for your feedback")
    }

    private fun message(text: String) = JsonObject().apply { addProperty("message", text) }
}
