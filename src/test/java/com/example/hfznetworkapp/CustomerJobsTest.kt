/*
 * Drives the app as a logged-in customer, starting each test on the dashboard and reaching
 * features only by taps. Each test then checks both what the screen shows and what StandInServer
 * recorded. AppRule logs in and saves the session before MainActivity launches, and the @Before
 * step waits for the greeting so no test acts early. The private helpers wrap node lookups. tap
 * and type wait for their label and scroll it into view when needed. tapInRow reaches buttons
 * inside the lazy package row. loadedUrl reads the URL of the first WebView found in the activity.
 */
package com.example.hfznetworkapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.PasswordRequest
import stubs.UpgradeRequest

/** Jobs 6 (customer mode) and 11-16 of issue 7, each reached from Budi's dashboard by taps. */
@RunWith(RobolectricTestRunner::class)
class CustomerJobsTest {
    /**
     * The phone and password are sent to the login endpoint in AppRule's before step, so the app
     * opens already signed in.
     */
    private val app = AppRule("081234567801", "rahasia123")
    /**
     * The chain makes AppRule the outer rule, so the server and session exist before the compose
     * rule launches the activity.
     */
    @get:Rule val chain = app.chain
    private val ui get() = app.compose

    @Before
    fun dashboard() = app.waitForText("Halo, Budi Santoso 👋")

    @Test
    fun dashboardListsNotificationsShowsPickedPhotoAndLogsOut() {
        app.waitForText("2") // badge: the stand-in's two notifications
        tap("Notifikasi", description = true)
        app.waitForText("Notifikasi Pelanggan")
        for (text in listOf("Tagihan Desember Terbit", "Pemeliharaan Jaringan", "Tagihan Rp 250.000 jatuh tempo 20 Desember 2026.")) {
            ui.onNodeWithText(text).assertIsDisplayed()
        }
        tap("Tutup")

        assertFalse(avatarIsImage())
        tap("Menu Opsi", description = true)
        tap("Ganti Foto Profil 📸")
        val activity = shadowOf(ui.activity)
        val request = activity.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, request.action)
        assertEquals("image/*", request.type)
        activity.receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/1")))
        ui.waitUntil(5_000) { avatarIsImage() }

        tap("Menu Opsi", description = true)
        tap("Keluar / Logout 🔴")
        // Logout must land on the guest landing page and also clear the stored session, not just
        // change the screen.
        app.waitForText("Langganan Sekarang Yuk! 🚀")
        assertFalse(SessionManager(ApplicationProvider.getApplicationContext()).isLoggedIn())
    }

    @Test
    fun billShowsCustomersStatusDueDateHistoryAndPaysInWebView() {
        tap("Tagihan")
        // The customer ID and the invoice number are waited for because the bill arrives from the
        // server after navigation.
        app.waitForText("ID Pelanggan: HFZ-1001")
        app.waitForText("INV-HFZ-1001-202610")
        for (text in listOf("Budi Santoso", "BELUM LUNAS", "20 Desember 2026", "INV-HFZ-1001-202611", "QRIS · 18 November 2026")) {
            ui.onNodeWithText(text).assertExists()
        }
        tap("Bayar Sekarang")
        app.waitForText("Pembayaran Tagihan")
        // The exact loaded URL is compared, including the percent-encoded return parameter, so any
        // change in how it is encoded fails the test.
        assertEquals("https://pay.example/invoice/HFZ-1001-202612?kembali=hfz%3A%2F%2Ftagihan", loadedUrl())
    }

    @Test
    fun wifiPasswordRequestReachesServerAndShowsItsMessage() {
        tap("Ganti Password")
        type("ID Pelanggan", "HFZ-1001")
        type("Password Baru", "RumahBudi2026")
        tap("Kirim Pengajuan")
        app.waitForText("Tiket ganti password berhasil dikirim!")
        // The server must have recorded exactly one request, with these four fields in this order.
        assertEquals(listOf(PasswordRequest("Budi Santoso", "HFZ-1001", "081234567801", "RumahBudi2026")), app.server.passwordRequests)
    }

    @Test
    fun upgradeRequestReachesServerAndShowsItsMessage() {
        tap("Upgrade")
        app.waitForText("FIBER HEMAT")
        // Several plans show a Langganan button; the first one is scrolled into view and chosen,
        // and the expected package label below depends on that choice.
        ui.onAllNodesWithText("Langganan")[0].performScrollTo().performClick()
        app.waitForText("Konfirmasi Upgrade")
        type("ID Pelanggan", "HFZ-1001")
        tap("Ajukan Upgrade")
        val paket = "FIBER HEMAT (UP TO 15 Mbps) - Rp 125.000"
        // The success text embeds the chosen package's full label: name, speed and price.
        app.waitForText("Pengajuan upgrade ke $paket berhasil dikirim")
        assertEquals(listOf(UpgradeRequest("Budi Santoso", "HFZ-1001", paket, "081234567801")), app.server.upgradeRequests)
    }

    @Test
    fun faultTicketShowsTechnicianRouteAndCloses() {
        // The first submit, with both fields empty, must show the validation message and send
        // nothing to the server.
        tapInRow("🛠️ Lapor Gangguan")
        tap("Kirim Laporan Gangguan")
        app.waitForText("Ringkasan kendala dan detail keluhan wajib diisi.")
        assertTrue(app.server.tickets.isEmpty())
        type("Ringkasan Kendala (Cth: Koneksi Putus)", "Koneksi Putus")
        type("Detail Keluhan & Patokan Alamat Rumah", "Lampu LOS merah, rumah pagar hijau")
        tap("Kirim Laporan Gangguan")
        // After submitting, the ticket card shows the ticket number, the assigned technician, the
        // status and the basecamp.
        app.waitForText("Tiket Gangguan #1")
        app.waitForText("Rudi Hartono")
        for (text in listOf("Status: PENDING", "Basecamp Sukamaju", "Jl. Raya Sukamaju No. 5")) ui.onNodeWithText(text).assertExists()
        // single() also asserts that exactly one ticket was created.
        val ticket = app.server.tickets.single()
        assertEquals(listOf("081234567801", "Koneksi Putus", "Lampu LOS merah, rumah pagar hijau", "PENDING"), listOf(ticket.phone, ticket.keluhan, ticket.detail, ticket.status))

        tap("Lihat Rute Teknisi")
        app.waitForText("Peta Lokasi")
        // The expected route runs from the basecamp address to the customer's address, each
        // encoded with Uri.encode, in driving mode.
        val route = "https://www.google.com/maps/dir/?api=1&origin=${Uri.encode("Jl. Raya Sukamaju No. 5")}" +
            "&destination=${Uri.encode("Jl. Melati No. 12, Sukamaju")}&travelmode=driving"
        assertEquals(route, loadedUrl())
        tap("Kembali", description = true)

        tap("Selesaikan Tiket")
        app.waitForText("Kirim Laporan Gangguan")
        // ticket is the record fetched earlier, so its status now reading SELESAI shows the server
        // updated that stored ticket after Selesaikan Tiket was tapped.
        assertEquals("SELESAI", ticket.status)
    }

    @Test
    fun customerChatStreamsReplyOpensBillAndFilesComplaint() {
        tap("HFZ // AI")
        app.waitForText("HFZ AI Assistant")
        // No quick-action button exists before the first reply.
        assertTrue(ui.onAllNodesWithText("Cek Tagihan Sekarang").fetchSemanticsNodes().isEmpty())
        type("Ketik pesan di sini Kak...", "Tagihan naik dan internet gangguan")
        tap("Kirim")
        // The reply echoes the question, which contains both "Tagihan" and "gangguan", so both the
        // bill and the fault buttons appear below the chat.
        app.waitForText("Terima kasih Kak, pertanyaan tentang \"Tagihan naik dan internet gangguan\" sudah kami terima. " +
            "Ini jawaban server pengganti, untuk bantuan lanjut silakan hubungi CS HFZ.")

        tap("Lapor Gangguan / Buat Tiket")
        type("Contoh: WiFi mati total sejak tadi pagi", "WiFi mati total")
        tap("Kirim Tiket")
        // The ticket made from the chat dialog carries the customer's phone and the complaint
        // exactly as typed.
        app.waitForText("Tiket #1 berhasil dibuat")
        val ticket = app.server.tickets.single()
        assertEquals(listOf("081234567801", "WiFi mati total"), listOf(ticket.phone, ticket.keluhan))

        tap("Cek Tagihan Sekarang")
        app.waitForText("Tagihan Saya")
    }

    @Test
    fun paymentMethodsInCustomerModeOpenTheBill() {
        tapInRow("Metode Bayar")
        app.waitForText("Metode Pembayaran")
        // In customer mode the registration button is absent, and Cek Tagihan leads to the bill
        // instead.
        assertTrue(ui.onAllNodesWithText("Daftar Sekarang").fetchSemanticsNodes().isEmpty())
        tap("Cek Tagihan")
        app.waitForText("Tagihan Saya")
    }

    // Taps a node by its text (or content description), scrolling to it first when it sits in a scrolling container
    private fun tap(label: String, description: Boolean = false) {
        // Text lookups wait for the label first. Content-description lookups do not wait, and
        // fetchSemanticsNode fails straight away if no such node exists.
        val node = if (description) ui.onNodeWithContentDescription(label) else ui.onNodeWithText(label).also { app.waitForText(label) }
        // performScrollTo needs a scrollable ancestor, so it is only called when one exists.
        if (hasAnyAncestor(hasScrollAction()).matches(node.fetchSemanticsNode())) node.performScrollTo()
        node.performClick()
    }

    // Buttons of the dashboard's "Paket Internet" row: bring the row into view, scroll it to the button, tap it
    private fun tapInRow(label: String) {
        // The row is the node with a scroll-to-index action that contains the Paket Internet text.
        // The outer scroll brings it on screen, then it scrolls within itself to the labelled
        // button.
        ui.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("Paket Internet"))).performScrollTo().performScrollToNode(hasText(label))
        tap(label)
    }

    private fun type(label: String, text: String) {
        // The field is found by matching its text, so its label or placeholder text serves to
        // locate it.
        app.waitForText(label)
        ui.onNodeWithText(label).performTextInput(text)
    }

    /**
     * Tells a loaded image from the default avatar by checking the avatar's modifiers for a class
     * from the coil package.
     */
    private fun avatarIsImage() = ui.onNodeWithContentDescription("Foto Profil").fetchSemanticsNode()
        .layoutInfo.getModifierInfo().any { it.modifier.javaClass.name.startsWith("coil.") }

    private fun loadedUrl(): String? {
        // Depth-first search through the view tree, returning the first WebView found or null.
        fun find(v: View): WebView? = v as? WebView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Waits up to five seconds, since the WebView is attached only after navigation to the
        // screen that holds it.
        ui.waitUntil(5_000) { find(ui.activity.window.decorView) != null }
        // Robolectric's WebView shadow records the last URL passed to loadUrl.
        return shadowOf(find(ui.activity.window.decorView)!!).lastLoadedUrl
    }
}
