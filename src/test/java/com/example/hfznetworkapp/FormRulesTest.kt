/*
 * Checks, under Robolectric, how the app behaves when a form or the server says no: a wrong
 * password, a register form with an empty field, and a Paket tab whose fetch gets a refusing
 * answer. Each test waits for the guest home, opens a tab through open, and then checks the shown
 * text, the saved session, the server's kept registrations or the package list. The last test uses
 * NetRules to repoint ApiClient at a one-answer server, so it first lets the launch requests
 * finish.
 */
package com.example.hfznetworkapp

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FormRulesTest : NetRules() {
    private val app = AppRule()
    /**
     * Exposes AppRule's rule chain to JUnit, so the activity and server are set up around each
     * test.
     */
    @get:Rule val chain = app.chain
    private val ui get() = app.compose

    /**
     * Every test starts from the guest home, so the tab is tapped only after the headline shows.
     */
    private fun open(tab: String) {
        app.waitForText("Langganan Sekarang Yuk! 🚀")
        ui.onNodeWithText(tab).performClick()
    }

    @Test
    fun wrongPasswordShowsTheServerMessageAndSavesNoSession() {
        open("Masuk")
        ui.onNodeWithText("Nomor HP").performTextInput("081234567801")
        ui.onNodeWithText("Password").performTextInput("salah")
        ui.onNodeWithText("Masuk Sekarang").performScrollTo().performClick()
        app.waitForText("Nomor HP atau password salah")
        // The server's 401 text appears, and no session is stored for the rejected number.
        assertFalse(SessionManager(ui.activity).isLoggedIn())
    }

    @Test
    fun registerWithAnEmptyFieldSendsNothing() {
        open("Daftar")
        ui.onNodeWithText("Nama Lengkap").performTextInput("Rina")
        ui.onNodeWithText("Nomor HP / WhatsApp").performTextInput("081200000000")
        ui.onNodeWithText("Alamat Pemasangan").performTextInput("Jl. Melati 1")
        // No package is picked, so one required field stays empty.
        ui.onNodeWithText("Kirim Pendaftaran").performScrollTo().performClick()
        app.waitForText("Semua data wajib diisi")
        assertTrue(app.server.registrations.isEmpty())
    }

    @Test
    fun paketKeepsItsStaticListsWhenTheServerRefuses() {
        app.waitForText("Langganan Sekarang Yuk! 🚀")
        // Launch requests must be done before repointing, so the Paket fetch that follows is the
        // one the refusing server answers.
        ui.waitUntil(15_000) { ApiClient.client.dispatcher.runningCallsCount() == 0 }
        pointAt(serve(NOT_SUCCESS))
        open("Paket")
        ui.waitForIdle()
        // hits counts only answers from that server, so hits above 0 with no running calls means
        // the Paket request was answered.
        ui.waitUntil(15_000) { hits.get() > 0 && ApiClient.client.dispatcher.runningCallsCount() == 0 }
        ui.waitForIdle()
        // NODE VALUE comes from the app's static list, and BOCOR only from NOT_SUCCESS, so the
        // refused body was ignored.
        ui.onNodeWithText("NODE VALUE").assertExists()
        ui.onAllNodesWithText("BOCOR").assertCountEquals(0)
    }
}
