package com.example.hfznetworkapp

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.robolectric.Shadows.shadowOf

/** A 200 answer that says no: a fetch must ignore every other field in it. */
const val NOT_SUCCESS = """{"status":"error","success":false,"message":"Server sibuk","duration_ms":1,
    "logo_url":"http://x/logo.png","banners":["http://x/b.png"],"broadband":[{"namaPaket":"BOCOR"}]}"""

/**
 * Test helper for the error paths: one-answer servers, a closed port, ApiClient pointed at them, and
 * real-time waits that run the main looper's posts (where the app's callbacks land).
 */
abstract class NetRules {
    private val servers = mutableListOf<HttpServer>()
    /**
     * Counts answers across every server this class started, so a test can wait until a request
     * has reached one.
     */
    val hits = AtomicInteger()

    /**
     * Starts a server answering every request with HTTP 200 and this body; returns its base URL. A
     * [promised] length beyond the body's makes it drop the connection in the middle of the body.
     */
    fun serve(body: String, type: String = "application/json", promised: Int = body.toByteArray().size): String {
        // Port 0 lets the system pick a free port.
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex ->
            val bytes = body.toByteArray()
            ex.responseHeaders.set("Content-Type", type)
            // The header promises this many bytes, and writing fewer leaves the client with a
            // cut-off body.
            ex.sendResponseHeaders(200, promised.toLong())
            ex.responseBody.use { it.write(bytes) }
            // Counted after the body is written, so hits > 0 means an answer went out.
            hits.incrementAndGet()
        }
        s.start()
        servers += s
        return "http://127.0.0.1:${s.address.port}"
    }

    /** A base URL nothing listens on. */
    fun closedPort() = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }

    fun pointAt(url: String) {
        // Set before ApiClient.init runs, so that init sees the new base URL.
        System.setProperty("hfz.api.base", url)
        ApiClient.init(ApplicationProvider.getApplicationContext())
    }

    @After
    fun stopServers() {
        servers.forEach { it.stop(0) }
        // Clearing the property keeps the next test from using a server that has been stopped.
        System.clearProperty("hfz.api.base")
    }

    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            // Fails after 15 seconds of real time instead of hanging.
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            // Runs the main looper on each pass, because the callbacks the condition depends on
            // land there.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Starts a request and waits for the one result it calls back with. */
    fun <T : Any> await(start: ((T) -> Unit) -> Unit): T {
        var result: T? = null
        start { result = it }
        waitFor { result != null }
        // Never null here, since waitFor only returns once the callback has set it.
        return result!!
    }

    /** Waits until every request has been answered and what its callback posted has run. */
    fun settle() {
        waitFor { ApiClient.client.dispatcher.runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
