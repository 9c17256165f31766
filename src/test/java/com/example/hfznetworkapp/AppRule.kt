package com.example.hfznetworkapp

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import stubs.StandInServer

/**
 * Test helper: a fresh stand-in server per test, ApiClient pointed at it, optionally a customer's
 * session saved as a login would, then MainActivity launched through createAndroidComposeRule.
 */
class AppRule(private val phone: String? = null, private val password: String? = null) : ExternalResource() {
    /**
     * A new server per rule instance, so tests never share tickets or requests.
     */
    val server = StandInServer()
    val compose = createAndroidComposeRule<MainActivity>()
    /**
     * This rule is the outer one, so the server and session exist before MainActivity launches,
     * and the server stops only after the activity is torn down. Tests must register chain, not
     * compose alone.
     */
    val chain: RuleChain = RuleChain.outerRule(this).around(compose)

    override fun before() {
        // The base URL is set before the login below, which posts to the same address.
        System.setProperty("hfz.api.base", server.start())
        if (phone != null) {
            val body = JSONObject().put("no_hp", phone).put("password", password).toString()
            val request = Request.Builder().url(System.getProperty("hfz.api.base") + "/app/api/login")
                .post(body.toRequestBody("application/json".toMediaType())).build()
            // Token and name come from the server's real login response. The !! fails setup at
            // once when the body is missing.
            val json = JSONObject(OkHttpClient().newCall(request).execute().body!!.string())
            SessionManager(ApplicationProvider.getApplicationContext())
                .saveSession(json.getString("token"), phone, json.getString("nama"))
        }
    }

    override fun after() {
        server.stop()
        // Cleared so a later test cannot reach this stopped server.
        System.clearProperty("hfz.api.base")
    }

    /** Waits, in real time, until a node with this text (or containing it) shows. */
    fun waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) {
        compose.waitUntil(timeoutMs) {
            compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
