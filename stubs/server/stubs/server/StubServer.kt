/*
 * Server stand-in (test scope, not part of the app): a small HTTPS server that plays the app's
 * server, https://{subdomain}.{cloudDomain}/api/em/, on this machine's loopback address.
 *
 * - POST /api/em/<path> (auth and the two paths of network/ApiRequests.kt, any path is accepted): a
 *   JSON request envelope, or multipart/form-data with a "requestBody" part plus image parts;
 *   dispatched on method.name to Api, answered {"response":{code, requestId, result, error}, "meta"}.
 * - GET/POST /saml/login: the single sign-on page that GET_CLIENT_SAML_SSO_DETAILS names.
 * - HTTP 503 to every API call while store.scheduledMaintenance is set.
 * The TLS key is a self-signed certificate made with the JDK's keytool on first start
 * (target/stub-server/, with a trust store holding the certificate alone).
 *
 * In-process: val server = StubServer.start(); ... server.store ...; server.stop()
 * By itself: see README.md "Server stand-in" (main below).
 */
package stubs.server

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.KeyStore
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import stubs.server.Store.Companion.now

class StubServer(val store: Store, private val requestedPort: Int = 0, var verbose: Boolean = false) {

    private val api = Api(store)
    private var server: HttpsServer? = null
    private var executor: ExecutorService? = null

    val port: Int get() = server!!.address.port

    val subdomain: String get() = store.company.str("subdomain")!!

    /**
     * The cloud domain that points the app here: it contains ".lcl", so the app uses its own client
     * for local servers (which accepts this self-signed certificate); the names resolve through the
     * hosts file stubs/server/hosts (-Djdk.net.hosts.file). The port is part of it unless it is 443.
     */
    val cloudDomain: String get() = if (port == 443) "stub.lcl" else "stub.lcl:$port"

    /** The base URL the app builds: https://{subdomain}.{cloudDomain}/api/em/ */
    fun baseUrl(sub: String = subdomain) = "https://$sub.$cloudDomain/api/em/"

    fun start(): StubServer {
        val s = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0)
        s.httpsConfigurator = HttpsConfigurator(sslContext())
        s.createContext("/") { exchange -> serve(exchange) }
        executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        s.executor = executor
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    private fun serve(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            when {
                path.startsWith("/api/em/") && ex.requestMethod == "POST" -> serveApi(ex, path.removePrefix("/api/em/"))
                path == "/saml/login" -> serveSaml(ex)
                else -> send(ex, 404, "text/plain; charset=utf-8", "Not found")
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            runCatching { send(ex, 500, "text/plain; charset=utf-8", t.toString()) }
        } finally {
            ex.close()
        }
    }

    private fun serveApi(ex: HttpExchange, path: String) {
        val bytes = ex.requestBody.readBytes()
        val contentType = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val host = ex.requestHeaders.getFirst("Host") ?: ""
        var body = JsonObject()
        var files = emptyList<FilePart>()
        var malformed: ApiError? = null
        try {
            if (contentType.startsWith("multipart/", ignoreCase = true)) {
                val parts = Multipart.parse(bytes, Multipart.boundary(contentType) ?: throw ApiError(127, "multipart without boundary"))
                val json = parts.firstOrNull { it.name == "requestBody" } ?: throw ApiError(127, "multipart without a requestBody part")
                body = JsonParser.parseString(String(json.bytes, Charsets.UTF_8)).asJsonObject
                files = parts.filter { it.name != "requestBody" && it.name != "requestContentType" }
            } else {
                body = JsonParser.parseString(String(bytes, Charsets.UTF_8)).asJsonObject
            }
        } catch (e: ApiError) {
            malformed = e
        } catch (e: Exception) {
            malformed = ApiError(302, "The request could not be read: ${e.message}")
        }
        val bearer = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val call = ApiCall(path, host, body, files, bearer)
        val headers = ex.requestHeaders.entries.associate { (k, v) -> k to v.joinToString(",") }

        var status = 200
        val answer = synchronized(store) {
            store.requests += RecordedRequest(path, call.methodName, body, files, headers)
            val maintenance = store.scheduledMaintenance
            when {
                maintenance != null -> { status = 503; envelope(call.requestId, null, ApiError(503, maintenance)) }
                malformed != null -> envelope(call.requestId, null, malformed)
                else -> try {
                    envelope(call.requestId, api.handle(call), null)
                } catch (e: ApiError) {
                    envelope(call.requestId, null, e)
                }
            }
        }
        val text = Store.gson.toJson(answer)
        if (verbose) println("${ex.requestMethod} /api/em/$path ${call.methodName} -> $status ${text.take(160)}")
        send(ex, status, "application/json; charset=utf-8", text)
    }

    /** The answer envelope; an error also carries result.message, which some screens show. */
    private fun envelope(requestId: String?, result: com.google.gson.JsonElement?, error: ApiError?) = JsonObject().apply {
        add("response", JsonObject().apply {
            addProperty("code", error?.code ?: 200)
            addProperty("requestId", requestId)
            if (error == null) {
                add("result", result ?: JsonNull.INSTANCE)
            } else {
                add("result", JsonObject().apply { addProperty("message", error.message) })
                val e = JsonObject().apply { addProperty("code", error.code); addProperty("message", error.message) }
                add("error", e)
                add("errors", jsonArrayOf(listOf(e)))
            }
        })
        add("meta", JsonObject().apply { addProperty("server_script_version", "stub"); addProperty("generated_at", now()) })
    }

    // ---------------------------------------------------------------- SAML sign-in page

    private fun serveSaml(ex: HttpExchange) {
        val host = ex.requestHeaders.getFirst("Host") ?: ""
        val query = form(ex.requestURI.rawQuery)
        if (ex.requestMethod == "GET") {
            val key = query["key"] ?: ""
            val company = store.company.str("companyName")
            send(ex, 200, "text/html; charset=utf-8", """
                |<!DOCTYPE html>
                |<html><head><meta charset="utf-8"><title>Sign in - $company</title></head><body>
                |<h1>$company</h1>
                |<form method="post" action="/saml/login">
                |<input type="hidden" name="key" value="${html(key)}">
                |<p><label>Username <input name="username" autocomplete="username"></label></p>
                |<p><label>Password <input name="password" type="password" autocomplete="current-password"></label></p>
                |<p><button type="submit">Sign in</button></p>
                |</form></body></html>
                |""".trimMargin())
            return
        }
        val fields = query + form(String(ex.requestBody.readBytes(), Charsets.UTF_8))
        val message = synchronized(store) { samlSignIn(host, fields) }
        val json = com.google.gson.Gson().toJson(message) // HTML-escaped, safe inside the page
        val signedIn = message.has("success")
        send(ex, 200, "text/html; charset=utf-8", """
            |<!DOCTYPE html>
            |<html><head><meta charset="utf-8"><title>Sign in</title></head><body>
            |<p>${if (signedIn) "Signed in. Returning to the app..." else html(message.obj("failure")?.str("message") ?: "")}</p>
            |<script id="saml-message" type="application/json">$json</script>
            |<script>window.samlUserLogin.postMessage(document.getElementById('saml-message').textContent);</script>
            |</body></html>
            |""".trimMargin())
    }

    /** Plays the identity provider: checks the user and gives a one-time token for GET_ACCESS_TOKEN's otpcode. */
    private fun samlSignIn(host: String, fields: Map<String, String>): JsonObject {
        fun failure(text: String) = JsonObject().apply { add("failure", JsonObject().apply { addProperty("message", text) }) }
        val subdomain = host.substringBefore(':').substringBefore('.').lowercase()
        if (subdomain != subdomain().lowercase() || !store.company.bool("samlSsoEnabled") || fields["key"] != store.company.str("samlKey"))
            return failure("Single sign-on is not set up for this company")
        val user = store.userByName(fields["username"])
        if (user == null || user.str("_password") != fields["password"]) return failure("Invalid username or password")
        val token = store.newToken()
        store.samlTokens += JsonObject().apply {
            addProperty("userToken", token); addProperty("username", user.str("userName"))
            addProperty("expiresAt", now() + (store.settings.long("samlTokenSeconds").takeIf { it > 0 } ?: 300)); addProperty("used", false)
        }
        return JsonObject().apply {
            add("success", JsonObject().apply { addProperty("username", user.str("userName")); addProperty("userToken", token) })
        }
    }

    private fun subdomain() = subdomain

    private fun form(text: String?): Map<String, String> = text?.split('&')?.filter { it.isNotEmpty() }?.associate { pair ->
        URLDecoder.decode(pair.substringBefore('='), "UTF-8") to URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
    } ?: emptyMap()

    private fun html(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun send(ex: HttpExchange, status: Int, contentType: String, text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", contentType)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    companion object {
        private const val PASSWORD = "stubserver"

        /** The seed data file; -Dstubserver.seed=<file> chooses another. */
        fun seedFile() = File(System.getProperty("stubserver.seed") ?: "stubs/server/seed.json")

        /** Where the key store and the trust store are kept; -Dstubserver.dir=<dir> chooses another. */
        fun keyDir() = File(System.getProperty("stubserver.dir") ?: "target/stub-server")

        /** A trust store (PKCS12, password "stubserver") that holds the stand-in's certificate alone. */
        fun trustStoreFile() = File(keyDir(), "stub-server-trust.p12")

        /** Starts a stand-in on a fresh store from the seed file; port 0 picks a free port. */
        fun start(port: Int = 0, seed: File = seedFile()): StubServer = StubServer(Store.load(seed), port).start()

        @Synchronized
        fun sslContext(): SSLContext {
            val keyStoreFile = File(keyDir(), "stub-server.p12")
            if (!keyStoreFile.exists()) makeKeyStore(keyStoreFile)
            val ks = KeyStore.getInstance("PKCS12").apply { keyStoreFile.inputStream().use { load(it, PASSWORD.toCharArray()) } }
            val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, PASSWORD.toCharArray()) }
            return SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        }

        /** keytool makes the self-signed key; the trust store is written first, the key store last (its presence means both are done). */
        private fun makeKeyStore(target: File) {
            val dir = target.absoluteFile.parentFile.apply { mkdirs() }
            val tmp = File(dir, "stub-server-${ProcessHandle.current().pid()}.tmp.p12")
            tmp.delete()
            val names = listOf("stub.lcl", "*.stub.lcl", "*.primary.example", "*.global.example", "*.regional.example", "localhost")
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val process = ProcessBuilder(
                keytool, "-genkeypair", "-alias", "stub-server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stub.lcl, O=Server stand-in", "-ext", "SAN=" + names.joinToString(",") { "dns:$it" },
                "-keystore", tmp.path, "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD
            ).redirectErrorStream(true).start()
            val output = process.inputStream.readBytes().toString(Charsets.UTF_8)
            if (process.waitFor() != 0) error("keytool failed: $output")
            val ks = KeyStore.getInstance("PKCS12").apply { tmp.inputStream().use { load(it, PASSWORD.toCharArray()) } }
            val trust = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("stub-server", ks.getCertificate("stub-server")) }
            val trustTmp = File(dir, "stub-server-trust-${ProcessHandle.current().pid()}.tmp.p12")
            trustTmp.outputStream().use { trust.store(it, PASSWORD.toCharArray()) }
            Files.move(trustTmp.toPath(), trustStoreFile().toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
            Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
        }

        /** Starts the stand-in by itself: argument 1 is the port (443 unless given). Runs until stopped. */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.firstOrNull()?.toInt() ?: 443
            val server = StubServer(Store.load(seedFile()), port, verbose = true).start()
            val user = server.store.users.first()
            println("""
                |Server stand-in listening on https://127.0.0.1:${server.port} (loopback)
                |  base URL:     ${server.baseUrl()}
                |  cloud domain: ${server.cloudDomain}    subdomain: ${server.subdomain}
                |  user:         ${user.str("userName")}    password: ${user.str("_password")}
                |  names:        stubs/server/hosts (-Djdk.net.hosts.file)    trust store: ${trustStoreFile().absolutePath} (password $PASSWORD)
                |  e.g. curl -k --resolve ${server.subdomain}.stub.lcl:${server.port}:127.0.0.1 ${server.baseUrl()}auth -d '{"auth":{"username":"${user.str("userName")}","password":"${user.str("_password")}"},"requestId":"1","method":{"name":"getAccessToken"}}'
                |""".trimMargin())
            Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
            Thread.currentThread().join()
        }
    }
}

/** multipart/form-data as OkHttp writes it: --boundary, part headers, a blank line, the content. */
object Multipart {
    fun boundary(contentType: String): String? =
        Regex("boundary=\"?([^\";]+)\"?", RegexOption.IGNORE_CASE).find(contentType)?.groupValues?.get(1)

    fun parse(body: ByteArray, boundary: String): List<FilePart> {
        val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        val starts = ArrayList<Int>()
        var i = indexOf(body, delimiter, 0)
        while (i >= 0) {
            starts += i
            i = indexOf(body, delimiter, i + delimiter.size)
        }
        val parts = ArrayList<FilePart>()
        for (n in 0 until starts.size - 1) {
            var from = starts[n] + delimiter.size
            if (body.size >= from + 2 && body[from] == '-'.code.toByte() && body[from + 1] == '-'.code.toByte()) break
            // Only a CR right after the delimiter is skipped. RFC 2046 also allows spaces or tabs
            // before that line break, but a part that has them keeps them at the start of its
            // header text here.
            if (body[from] == '\r'.code.toByte()) from += 2
            val to = starts[n + 1] - 2 // the CRLF before the next delimiter
            val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), from)
            if (headerEnd < 0 || headerEnd > to) throw ApiError(127, "malformed multipart part")
            val headers = String(body, from, headerEnd - from, Charsets.UTF_8).split("\r\n")
            val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
            // Only a quoted name="..." is read. A name written as a bare token, which the
            // Content-Disposition grammar also allows, gives an empty name here, so such a part is
            // neither taken as requestBody nor filtered out.
            val name = Regex("[; ]name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
            val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            val type = headers.firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
            parts += FilePart(name, fileName, type, body.copyOfRange(headerEnd + 4, maxOf(headerEnd + 4, to)))
        }
        return parts
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }
}
