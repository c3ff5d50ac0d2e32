/*
 * Server stand-in (test scope, not part of the app): the data store behind StubServer.
 *
 * Seeded from the plain data file stubs/server/seed.json. Records are kept as Gson JsonObjects in
 * the shape the app reads; keys that start with "_" are the server's own (links, passwords,
 * modification times, deletion marks) and are stripped from every answer. Every change stamps the
 * record's "_modifiedOn" (epoch seconds), which drives the differential sync (lastSyncOn).
 * Tests read and change it directly (e.g. store.workOrders, store.requests, store.scheduledMaintenance).
 */
package stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import javax.imageio.ImageIO

/** One request as it reached the stand-in: path under /api/em/, method name, params, headers and file parts. */
class RecordedRequest(
    val path: String,
    val methodName: String,
    val body: JsonObject,
    val files: List<FilePart>,
    val headers: Map<String, String>
) {
    val params: JsonObject get() = body.obj("method")?.obj("params") ?: JsonObject()
    override fun toString() = "$path $methodName ${params}"
}

class FilePart(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray)

class Store(seed: JsonObject) {

    val loadedAt: Long = now()

    val company: JsonObject
    val settings: JsonObject
    val users = ArrayList<JsonObject>()
    val properties = ArrayList<JsonObject>()
    val buildings = ArrayList<JsonObject>()
    val units = ArrayList<JsonObject>()
    val residents = ArrayList<JsonObject>()
    val smartLocks = ArrayList<JsonObject>()

    /** Pick lists by their answer key (workOrderStatusList, maintenancePriorities, ...), one row per property. */
    val pickLists = LinkedHashMap<String, ArrayList<JsonObject>>()

    val workOrders = ArrayList<JsonObject>()
    val notes = ArrayList<JsonObject>()
    val attachments = ArrayList<JsonObject>()
    val histories = ArrayList<JsonObject>()
    val labors = ArrayList<JsonObject>()
    val materials = ArrayList<JsonObject>()
    val inspections = ArrayList<JsonObject>()
    val signatures = ArrayList<JsonObject>()

    val apCodes = ArrayList<JsonObject>()
    val assetLocations = ArrayList<JsonObject>()
    val assets = ArrayList<JsonObject>()
    val fixedAssets = ArrayList<JsonObject>()

    val sessions = ArrayList<JsonObject>()
    val samlTokens = ArrayList<JsonObject>()
    val passwordResets = ArrayList<JsonObject>()
    val outboxEmails = ArrayList<JsonObject>()
    val outboxSms = ArrayList<JsonObject>()
    val feedback = ArrayList<JsonObject>()
    val deviceRegistrations = ArrayList<JsonObject>()

    /** File contents by fileAssociationId (attachments) and by customerId (resident photos). */
    val files = HashMap<Long, ByteArray>()
    val profileImages = HashMap<Int, ByteArray>()

    /** Every request received, in order. */
    val requests = ArrayList<RecordedRequest>()

    /** When set, every API call is answered with HTTP 503 and this message (scheduled maintenance). */
    @Volatile
    var scheduledMaintenance: String? = null

    private val sequences = HashMap<String, Long>()

    init {
        resolveDates(seed)
        company = seed.obj("company")!!
        settings = seed.obj("settings") ?: JsonObject()
        scheduledMaintenance = settings.str("scheduledMaintenance")
        val seedTime = loadedAt - 60
        fun stamp(o: JsonObject) = o.also { if (!o.has("_modifiedOn")) o.addProperty("_modifiedOn", seedTime) }

        seed.arr("users").objects().forEach { users += stamp(it) }
        seed.arr("properties").objects().forEach { properties += stamp(it) }
        seed.arr("buildings").objects().forEach { buildings += stamp(it) }
        seed.arr("units").objects().forEach { units += stamp(it) }
        seed.arr("residents").objects().forEach { r ->
            residents += stamp(r)
            if (r.bool("_hasPhoto")) profileImages[r.int("customerId")] = png(colorFor(r.int("customerId")))
        }
        seed.arr("smartLocks").objects().forEach { smartLocks += stamp(it) }

        // A pick-list row names its properties in "_propertyIds" and becomes one row per property.
        seed.obj("pickLists")?.entrySet()?.forEach { (key, rows) ->
            val list = ArrayList<JsonObject>()
            rows.asJsonArray.objects().forEach { row ->
                val ids = row.arr("_propertyIds").map { it.asInt }
                if (ids.isEmpty()) list += stamp(row)
                ids.forEach { pid ->
                    val copy = row.deepCopy()
                    copy.remove("_propertyIds")
                    copy.addProperty("propertyId", pid)
                    list += stamp(copy)
                }
            }
            pickLists[key] = list
        }

        // Work orders carry their notes, attachments, histories, labour and materials in the file;
        // here they are kept in their own lists, linked by maintenanceRequestId.
        seed.arr("workOrders").objects().forEach { wo ->
            val id = wo.int("maintenanceRequestId")
            wo.remove("notes")?.asJsonArray.objects().forEach { n -> n.addProperty("maintenanceRequestId", id); notes += n }
            wo.remove("attachments")?.asJsonArray.objects().forEach { a ->
                a.addProperty("maintenanceRequestId", id)
                files[a.long("fileAssociationId")] = png(colorFor(a.int("fileAssociationId")))
                attachments += a
            }
            wo.remove("histories")?.asJsonArray.objects().forEach { h -> h.addProperty("_maintenanceRequestId", id); histories += h }
            wo.remove("labors")?.asJsonArray.objects().forEach { l -> l.addProperty("maintenanceRequestId", id); labors += l }
            wo.remove("materials")?.asJsonArray.objects().forEach { m -> m.addProperty("_maintenanceRequestId", id); materials += m }
            workOrders += stamp(wo)
        }
        seed.arr("inspections").objects().forEach { ins ->
            val id = ins.int("inspectionId")
            ins.remove("histories")?.asJsonArray.objects().forEach { h -> h.addProperty("_inspectionId", id); histories += h }
            inspections += stamp(ins)
        }
        seed.obj("materialCatalog")?.let { cat ->
            cat.arr("apCodes").objects().forEach { apCodes += stamp(it) }
            cat.arr("assetLocations").objects().forEach { assetLocations += stamp(it) }
            cat.arr("assets").objects().forEach { assets += stamp(it) }
            cat.arr("fixedAssets").objects().forEach { fixedAssets += stamp(it) }
        }
        // history dates are sent preformatted, in the property's time zone
        histories.filter { it.el("eventDate")?.asJsonPrimitive?.isNumber == true }.forEach { h ->
            val pid = workOrder(h.int("_maintenanceRequestId"))?.int("propertyId") ?: inspection(h.int("_inspectionId"))?.int("propertyId") ?: 0
            h.addProperty("eventDate", formatDate(h.long("eventDate"), pid))
        }
    }

    // ---- ids and time ----

    /** Next id of a kind: above both the given floor and every id of that kind already stored. */
    @Synchronized
    fun nextId(kind: String, floor: Long, existing: () -> List<Long>): Long {
        val next = maxOf(sequences[kind] ?: maxOf(floor, (existing().maxOrNull() ?: 0L) + 1), floor)
        sequences[kind] = next + 1
        return next
    }

    fun newMaintenanceRequestId() = nextId("maintenanceRequestId", 1_000_001) { workOrders.map { it.long("maintenanceRequestId") } }.toInt()
    fun newNoteId() = nextId("noteId", 300_001) { notes.map { it.long("noteId") } }
    // below the range of the app's own request and file ids (getRequestId: 1,000,000 and up)
    fun newFileAssociationId() = nextId("fileAssociationId", 700_001) { attachments.map { it.long("fileAssociationId") } }
    fun newHistoryId() = nextId("historyId", 800_001) { histories.map { it.long("historyId") } }
    fun newLaborId() = nextId("laborId", 320_001) { labors.map { it.long("laborId") } }.toInt()
    fun newMaterialId() = nextId("materialId", 340_001) { materials.map { it.long("materialId") } }.toInt()

    fun touch(o: JsonObject) = o.addProperty("_modifiedOn", now())

    // ---- look-ups ----

    fun userByName(name: String?) = users.firstOrNull { it.str("userName").equals(name, ignoreCase = true) }
    fun userByEmployeeId(id: Int) = users.firstOrNull { it.int("companyEmployeeId") == id }
    fun property(id: Int) = properties.firstOrNull { it.int("propertyId") == id }
    fun workOrder(id: Int) = workOrders.firstOrNull { it.int("maintenanceRequestId") == id }
    fun inspection(id: Int) = inspections.firstOrNull { it.int("inspectionId") == id }
    fun resident(customerId: Int) = residents.firstOrNull { it.int("customerId") == customerId }
    fun pickList(key: String) = pickLists.getOrPut(key) { ArrayList() }
    fun status(companyStatusId: Int, propertyId: Int) =
        pickList("workOrderStatusList").firstOrNull { it.int("companyStatusId") == companyStatusId && it.int("propertyId") == propertyId }
    fun priority(companyPriorityId: Int, propertyId: Int) =
        pickList("maintenancePriorities").firstOrNull { it.int("companyPriorityId") == companyPriorityId && it.int("propertyId") == propertyId }

    fun notesOf(workOrderId: Int) = notes.filter { it.int("maintenanceRequestId") == workOrderId }
    fun attachmentsOf(workOrderId: Int) = attachments.filter { it.int("maintenanceRequestId") == workOrderId && !it.bool("_deleted") }
    fun historiesOf(workOrderId: Int) = histories.filter { it.int("_maintenanceRequestId") == workOrderId }
    fun laborsOf(workOrderId: Int) = labors.filter { it.int("maintenanceRequestId") == workOrderId }
    fun materialsOf(workOrderId: Int) = materials.filter { it.int("_maintenanceRequestId") == workOrderId }
    fun subTasksOf(workOrderId: Int) = workOrders.filter { it.int("parentMaintenanceRequestId") == workOrderId && !it.bool("_deleted") }

    /** The user's name as the app shows it in notes and history. */
    fun fullName(user: JsonObject) = "${user.str("firstName")} ${user.str("lastName")}".trim()

    /** Adds a history entry to a work order (maintenanceRequestId) or an inspection (inspectionId). */
    fun addHistory(subTypeId: Int, typeName: String, title: String, by: JsonObject?, workOrderId: Int? = null, inspectionId: Int? = null) {
        val propertyId = workOrderId?.let { workOrder(it)?.int("propertyId") } ?: inspectionId?.let { inspection(it)?.int("propertyId") } ?: 0
        histories += JsonObject().apply {
            addProperty("historyId", newHistoryId())
            addProperty("eventCategoryId", if (workOrderId != null) 1 else 2)
            addProperty("eventSubTypeId", subTypeId)
            addProperty("eventTypeName", typeName)
            addProperty("eventBy", by?.let { fullName(it) } ?: "")
            addProperty("eventTitle", title)
            addProperty("eventDate", formatDate(now(), propertyId))
            workOrderId?.let { addProperty("_maintenanceRequestId", it) }
            inspectionId?.let { addProperty("_inspectionId", it) }
        }
    }

    /** "MM/dd/yyyy hh:mm a" in the property's time zone (the format of the seeded history dates). */
    fun formatDate(epochSeconds: Long, propertyId: Int): String {
        val zone = pickList("propertyTimeZone").firstOrNull { it.int("propertyId") == propertyId }?.str("timeZoneName") ?: "UTC"
        return SimpleDateFormat("MM/dd/yyyy hh:mm a").apply { timeZone = TimeZone.getTimeZone(zone) }.format(Date(epochSeconds * 1000))
    }

    fun newToken(): String = UUID.randomUUID().toString().replace("-", "")

    /** Makes every access token expired now; the next authenticated call answers 404 "Token expired". */
    @Synchronized
    fun expireAccessTokens() = sessions.forEach { it.addProperty("accessExpiresAt", now() - 1) }

    /** Requests received with the given method name (case and underscores ignored). */
    @Synchronized
    fun requestsFor(methodName: String) = requests.filter { normalizeMethod(it.methodName) == normalizeMethod(methodName) }

    companion object {
        val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

        fun now() = System.currentTimeMillis() / 1000

        fun load(file: File): Store = Store(JsonParser.parseString(file.readText()).asJsonObject)

        fun normalizeMethod(name: String) = name.replace("_", "").lowercase()

        /** Seed values "now", "now-3d", "now+2h", "now-30m" become epoch seconds relative to the load time. */
        private val relativeDate = Regex("^now(?:([+-]\\d+)([smhd]))?$")

        private fun resolveDates(e: JsonElement) {
            when {
                e.isJsonObject -> e.asJsonObject.entrySet().forEach { entry ->
                    val v = entry.value
                    val s = if (v.isJsonPrimitive && v.asJsonPrimitive.isString) v.asString else null
                    val m = s?.let { relativeDate.matchEntire(it) }
                    if (m != null) entry.setValue(JsonPrimitive(relativeSeconds(m))) else resolveDates(v)
                }
                e.isJsonArray -> e.asJsonArray.forEach { resolveDates(it) }
            }
        }

        private fun relativeSeconds(m: MatchResult): Long {
            val n = m.groupValues[1].takeIf { it.isNotEmpty() }?.toLong() ?: 0L
            val unit = when (m.groupValues[2]) { "m" -> 60L; "h" -> 3600L; "d" -> 86400L; else -> 1L }
            return now() + n * unit
        }

        fun colorFor(seed: Int) = Color.getHSBColor((seed % 97) / 97f, 0.5f, 0.85f)

        /** A small solid-colour PNG, the stand-in's picture for seeded attachments, photos and signatures. */
        fun png(color: Color, size: Int = 48): ByteArray {
            val img = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
            val g = img.createGraphics()
            g.color = color
            g.fillRect(0, 0, size, size)
            g.dispose()
            return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        }

        /** A copy without the server's own "_" keys, at every depth. */
        fun wire(e: JsonElement): JsonElement = when {
            e.isJsonObject -> JsonObject().also { out ->
                e.asJsonObject.entrySet().forEach { (k, v) -> if (!k.startsWith("_")) out.add(k, wire(v)) }
            }
            e.isJsonArray -> JsonArray().also { out -> e.asJsonArray.forEach { out.add(wire(it)) } }
            else -> e
        }
    }
}

// ---- JsonObject helpers (missing or null keys read as 0, "", false, empty) ----

fun JsonObject.el(key: String): JsonElement? = get(key)?.takeUnless { it.isJsonNull }
fun JsonObject.hasAny(vararg keys: String) = keys.any { el(it) != null }
fun JsonObject.obj(key: String): JsonObject? = el(key)?.takeIf { it.isJsonObject }?.asJsonObject
fun JsonObject.arr(key: String): JsonArray = el(key)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
fun JsonObject.str(key: String): String? = el(key)?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
fun JsonObject.int(key: String): Int = el(key)?.let { runCatching { it.asInt }.getOrNull() } ?: 0
fun JsonObject.long(key: String): Long = el(key)?.let { runCatching { it.asLong }.getOrNull() } ?: 0L
fun JsonObject.bool(key: String): Boolean = el(key)?.let {
    val p = it.asJsonPrimitive
    when { p.isBoolean -> p.asBoolean; p.isNumber -> p.asInt != 0; else -> p.asString.equals("true", true) || p.asString == "1" }
} ?: false

/** The first of the keys that is present (aliases the app may send for one value). */
fun JsonObject.first(vararg keys: String): JsonElement? = keys.firstNotNullOfOrNull { el(it) }

fun JsonArray?.objects(): List<JsonObject> = this?.filter { it.isJsonObject }?.map { it.asJsonObject } ?: emptyList()

fun jsonArrayOf(items: Iterable<JsonElement>) = JsonArray().also { a -> items.forEach { a.add(it) } }

fun jsonNullIfNull(e: JsonElement?): JsonElement = e ?: JsonNull.INSTANCE
