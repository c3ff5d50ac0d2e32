/*
 * Tests the client's network rules against an HTTPS MockWebServer. Each test queues canned JSON
 * responses and passes a Retrofit call to send(). send() wraps the call in CallBackResponse and
 * pumps the main looper until onSuccess or onFail records a result. The test then reads the
 * server's recorded requests in arrival order with takeRequest. setUp must start the server before
 * it sets the cloud domain, because the port is only known after start.
 */
package com.eldevo.facilities.network

import android.os.Looper
import android.provider.Settings
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.network.request.ApiMethod
import com.eldevo.facilities.network.request.Authentication
import com.eldevo.facilities.network.request.Params
import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.network.response.ServerResponse
import com.eldevo.facilities.utils.toWorkOrder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.eldevo.facilities.AppTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Call
import retrofit2.Response
import java.io.File
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * The rules every server call rests on, against a local HTTPS server whose host names resolve
 * through stubs/server/hosts: CallBackResponse's error codes, the request envelope, the ".lcl" rule.
 */
@RunWith(AppTestRunner::class)
class NetworkRulesTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own server and request
     * count.
     */
    private val server = MockWebServer()
    /**
     * send() resets success and failure to null, so after it returns they hold only that call's
     * outcome, or both stay null if it timed out.
     */
    private var success: Response<ServerResponse>? = null
    private var failure: Pair<CallBackResponse.ErrorCodes, String?>? = null

    @Before
    fun setUp() {
        // Gives the device id a known value before any request is built.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        // Serves TLS with the self-signed key from sslContext; false means the server does not act
        // as a tunnelling proxy.
        server.useHttps(sslContext.socketFactory, false)
        server.start()
        useCloudDomain("stub.lcl:${server.port}")
        // Seeds the tokens that the refresh test expects to see in the first Authorization header
        // and in the refresh request's params.
        Prefs.putString("KEY_ACCESS_TOKEN", "old-token")
        Prefs.putString("refreshToken", "refresh-1")
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun expiredTokenIsRefreshedAndTheCallReplayed() {
        // The server answers in queue order: the expired-token error triggers a refresh, the
        // second response answers that refresh with new tokens, and the third answers the replayed
        // call.
        server.enqueue(json("""{"response":{"code":404,"error":{"code":404,"message":"Token expired"}}}"""))
        server.enqueue(json("""{"response":{"code":200,"result":{"accessToken":"new-token","refreshToken":"refresh-2"}}}"""))
        server.enqueue(json("""{"response":{"code":200,"result":{"userName":"alex"}}}"""))

        send(RequestProvider.getAppPreferenceCall())

        assertEquals("alex", success!!.body()!!.response.result.userName)
        val first = server.takeRequest()
        assertEquals("Bearer old-token", first.getHeader("Authorization"))
        val refresh = server.takeRequest()
        assertEquals("/api/em/auth", refresh.path)
        // The refresh request is a JSON envelope; its method object carries the name and the
        // params the assertions read.
        val method = JsonParser().parse(refresh.body.readUtf8()).asJsonObject.getAsJsonObject("method")
        assertEquals(ApiMethod.Method.REFRESH_ACCESS_TOKEN, method["name"].asString)
        assertEquals("refresh-1", method.getAsJsonObject("params")["getRefreshToken"].asString)
        val replay = server.takeRequest()
        assertEquals(first.path, replay.path)
        assertEquals("Bearer new-token", replay.getHeader("Authorization"))
        // The new refresh token must be persisted, not just used for the replay.
        assertEquals("refresh-2", Prefs.getString("refreshToken", ""))
    }

    @Test
    fun httpErrorsAreScheduledMaintenanceOnlyFor503() {
        // A 503 status maps to SCHEDULED_MAINTENANCE, and its message comes from the body's
        // error.message field.
        server.enqueue(json("""{"response":{"error":{"code":503,"message":"Back at 6"}}}""").setResponseCode(503))
        send(RequestProvider.getAppDetailsCall())
        assertEquals(Pair(CallBackResponse.ErrorCodes.SCHEDULED_MAINTENANCE, "Back at 6"), failure)

        // A 500 status with a non-JSON body falls to SOMETHING_WENT_WRONG, with the raw body text
        // as the message.
        server.enqueue(MockResponse().setResponseCode(500).setBody("down"))
        send(RequestProvider.getAppDetailsCall())
        assertEquals(Pair(CallBackResponse.ErrorCodes.SOMETHING_WENT_WRONG, "down"), failure)
    }

    @Test
    fun appCreatedWorkOrderIsDeletedOnAServerErrorToItsMultipartRequest() {
        // A temporary file stands in as the photo for the multipart part named IMG_1.
        val image = File.createTempFile("photo", ".jpg").apply { writeText("jpeg") }
        val imagePart = MultipartBody.Part.createFormData("IMG_1", image.name, RequestBody.create(MediaType.parse("image/*"), image))
        val body = RequestBody.create(null, ApiBuilder.gson.toJson(workOrderRequest(appCreatedWorkOrder(42))))
        // The HTTP code is 200, but error code 306 inside the body still fails the call as
        // NO_ACCESS_TO_WORK_ORDERS. The echoed requestId 42 names the local work order to delete.
        server.enqueue(json("""{"response":{"code":200,"requestId":"42","error":{"code":306,"message":"Invalid"}}}"""))

        send(ApiBuilder.buildMultiPropertyMBSService(url = null).sendWorkOrderServerRequest(mutableListOf(imagePart), body, "application/json"))

        assertEquals(Pair(CallBackResponse.ErrorCodes.NO_ACCESS_TO_WORK_ORDERS, "Invalid"), failure)
        assertNull(WorkOrderDao.fetchWorkOrderFor(42))
        // The lookbehind skips filename="..." so that only form field names are collected. The
        // image part must come before the two JSON fields.
        val parts = Regex("(?<!file)name=\"([^\"]+)\"").findAll(server.takeRequest().body.readUtf8()).map { it.groupValues[1] }
        assertEquals(listOf("IMG_1", "requestBody", "requestContentType"), parts.toList())
    }

    @Test
    fun echoedRequestIdRemovesTheAppCreatedCopyOnSuccess() {
        // Two app-created orders are stored, but the response echoes only 43, so only that copy
        // may be removed.
        appCreatedWorkOrder(43)
        appCreatedWorkOrder(44)
        server.enqueue(json("""{"response":{"code":200,"requestId":"43","result":{"modelWorkOrderList":[]}}}"""))

        send(ApiBuilder.buildMultiPropertyMBSService(url = null).sendWorkOrderServerRequest(workOrderRequest(WorkOrderDao.fetchWorkOrderFor(43)!!)))

        assertNotNull(success)
        assertNull(WorkOrderDao.fetchWorkOrderFor(43))
        assertNotNull(WorkOrderDao.fetchWorkOrderFor(44))
        val sent = JsonParser().parse(server.takeRequest().body.readUtf8()).asJsonObject
        assertEquals("43", sent["requestId"].asString)
        // The sent work order keeps its isCreatedFromApp flag even though its id was cleared.
        val workOrder = sent.getAsJsonObject("method").getAsJsonObject("params").getAsJsonArray("workOrders")[0] as JsonObject
        assertEquals(true, workOrder["isCreatedFromApp"].asBoolean)
    }

    @Test
    fun onlyLclCloudDomainsAcceptTheLocalServersCertificate() {
        // The domain from setUp ends in .lcl, so the self-signed certificate is accepted here.
        server.enqueue(json("""{"response":{"code":200,"result":{}}}"""))
        send(RequestProvider.getAppDetailsCall())
        assertNotNull(success)

        // With a non-.lcl domain the same certificate is refused. The call fails as UNKNOWN, and
        // the server records no second request.
        useCloudDomain("primary.example:${server.port}")
        send(RequestProvider.getAppDetailsCall())
        assertEquals(CallBackResponse.ErrorCodes.UNKNOWN, failure!!.first)
        assertEquals(1, server.requestCount)
    }

    /**
     * The subdomain stays fixed; tests only swap the cloud domain.
     */
    private fun useCloudDomain(cloudDomain: String) {
        Prefs.putString("KEY_SUB_DO_MAIN", "maplegrove")
        Prefs.putString("KEY_CLOUD_DOMAIN", cloudDomain)
    }

    /** A work order the app created offline, not yet known to the server. */
    private fun appCreatedWorkOrder(id: Int) = ModelWorkOrder().apply {
        maintenanceRequestId = id
        isCreatedFromApp = true
        // Saves the order locally; apply returns the same model, so callers can pass it on.
        WorkOrderDao.dao.createOrUpdate(this)
    }

    /** Sent as the app sends a work order it created: without an id, its local id as requestId. */
    private fun workOrderRequest(modelWorkOrder: ModelWorkOrder): Request {
        // The id is cleared and the local id moves to requestId; the success and error tests match
        // the echoed value against it.
        val workOrder = modelWorkOrder.toWorkOrder().apply { maintenanceRequestId = null }
        return Request(Authentication(), method = ApiMethod(ApiMethod.Method.SEND_WORK_ORDER_REQUEST, Params(workOrders = arrayListOf(workOrder))))
            .apply { requestId = modelWorkOrder.maintenanceRequestId.toString() }
    }

    private fun send(call: Call<ServerResponse>) {
        success = null
        failure = null
        call.enqueue(CallBackResponse(object : CallBackResponse.CallBack {
            override fun onSuccess(response: Response<ServerResponse>) { success = response }
            override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) { failure = Pair(errorCodes, message) }
        }))
        // Callbacks run on the main looper, which Robolectric runs only when idled, so the loop
        // idles it until a result arrives or 10 seconds pass.
        val end = System.currentTimeMillis() + 10_000
        while (success == null && failure == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

    companion object {
        /** The self-signed certificate of a local server, made with the JDK's keytool. */
        val sslContext: SSLContext by lazy {
            // The empty temp file is deleted, so only its path is kept and keytool writes a new
            // keystore there.
            val store = File.createTempFile("server", ".p12").apply { delete() }
            // waitFor blocks until keytool has written the key pair for CN=stub.lcl, so the file
            // exists before it is loaded.
            ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-keyalg", "RSA",
                "-alias", "server", "-dname", "CN=stub.lcl", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.path, "-storepass", "changeit").start().waitFor()
            // Loads the keystore with the same store password passed to keytool.
            val keyStore = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, "changeit".toCharArray()) } }
            val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
                .apply { init(keyStore, "changeit".toCharArray()) }.keyManagers
            // Only key managers are needed, because this context serves the server side. Being
            // lazy in the companion, it is built once and shared by all tests.
            SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
        }
    }
}
