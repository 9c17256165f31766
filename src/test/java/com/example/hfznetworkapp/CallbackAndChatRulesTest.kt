/*
 * Checks how callbacks and the chat ViewModel behave when the server refuses or fails. Refused
 * tickets and statuses must leave existing state as it was, and broken chat streams must end as
 * readable messages. Each test points the app at a URL from the NetRules helpers: a served canned
 * body, a closed port or a running StandInServer. It then waits for a callback or flag before
 * asserting. The last test checks that clearing a session is persisted.
 */
package com.example.hfznetworkapp

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.StandInServer

@RunWith(RobolectricTestRunner::class)
class CallbackAndChatRulesTest : NetRules() {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun refusedTicketIsNotKept() {
        // The body carries a tiket_id although success is false; the assertion below shows the id
        // is ignored in that case.
        pointAt(serve("""{"success":false,"message":"Kuota tiket penuh","tiket_id":9}"""))
        val prefs = context.getSharedPreferences("HFZ_TIKET", Context.MODE_PRIVATE)
        val submitting = mutableStateOf(true)
        val tiketId = mutableStateOf(-1)
        val status = mutableStateOf("-")
        kirimTiketGangguanFromFlask("081234567801", "Internet mati", "Sejak pagi", TiketSubmitCallback(context, submitting, prefs, tiketId, status))
        // The callback must clear submitting on a refusal too, otherwise this wait would never
        // end.
        waitFor { !submitting.value }
        assertEquals(-1 to "-", tiketId.value to status.value)
        assertFalse(prefs.contains("KEY_TIKET_AKTIF"))
        // The server's message reaches the user as a toast, read back through Robolectric's
        // ShadowToast.
        assertEquals("Kuota tiket penuh", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refusedStatusKeepsTheLastValues() {
        pointAt(serve("""{"success":false,"status_tiket":"SELESAI","teknisi_aktif":"Orang Lain","basecamp_nama":"Lain"}"""))
        // Seven states are preset to "lama 0" through "lama 6", one per callback field, so any
        // overwrite shows up as a mismatch.
        val s = List(7) { mutableStateOf("lama $it") }
        cekStatusTiketFromFlask("081234567801", 1, TiketStatusCallback(s[0], s[1], s[2], s[3], s[4], s[5], s[6]))
        // There is no flag to wait on here, so settle gives the request time to finish before
        // checking that nothing changed.
        settle()
        assertEquals(List(7) { "lama $it" }, s.map { it.value })
    }

    @Test
    fun chatViewModelTurnsDropErrorEventAndEarlyCloseIntoMessages() {
        val vm = ChatViewModel()
        pointAt(closedPort())
        // Three rounds run on one ViewModel, each checked on its last message. A closed port gives
        // the connection-lost apology. An error event gives its text after a warning sign. A
        // content event followed by the stream closing without [DONE] keeps the partial text as
        // the reply.
        vm.sendMessage("081234567801", "Halo", {})
        waitFor { !vm.isLoading.value }
        assertEquals("Mohon maaf Kak, koneksi ke server terputus. Silakan coba lagi. 🙏", vm.messages.last().text)
        pointAt(serve("data: {\"error\":\"Kuota AI habis\"}\n\n", "text/event-stream"))
        vm.sendMessage("081234567801", "Halo lagi", {})
        waitFor { !vm.isLoading.value }
        assertEquals("⚠️ Kuota AI habis", vm.messages.last().text)
        pointAt(serve("data: {\"content\":\"Sebentar ya Kak\"}\n\n", "text/event-stream"))
        vm.sendMessage("081234567801", "Halo ketiga", {})
        waitFor { !vm.isLoading.value }
        assertEquals("Sebentar ya Kak", vm.messages.last().text)
    }

    @Test
    fun guestChatTurnsErrorEventEmptyReplyAndStoppedServerIntoErrors() {
        val server = StandInServer()
        pointAt(server.start())
        // Each call awaits the error callback, while the chunk callback fails the test, since none
        // of these cases may deliver content.
        val send = { await<String> { kirimPesanKeWebhookAi("", JSONArray(), { c -> fail("chunk $c") }, it) } }
        assertEquals("Pesan tidak boleh kosong", send())
        server.stop()
        // Once the server is stopped, the test only requires some non-blank error text, not a
        // specific message.
        assertTrue(send().isNotBlank())
        pointAt(serve("data: [DONE]\n\n", "text/event-stream"))
        // A stream holding only [DONE] yields the empty-reply error rather than an empty success.
        assertEquals("Respons kosong dari server", send())
    }

    @Test
    fun clearSessionLogsOut() {
        SessionManager(context).run { saveSession("token-1", "081234567801", "Budi Santoso"); clearSession() }
        // A fresh SessionManager is built so the check reads stored values rather than the state
        // of the instance that was cleared.
        val session = SessionManager(context)
        assertFalse(session.isLoggedIn())
        assertEquals("" to "", session.getToken() to session.getUserNoHp())
    }
}
