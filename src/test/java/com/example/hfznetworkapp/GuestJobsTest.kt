package com.example.hfznetworkapp

import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import java.util.concurrent.ThreadPoolExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.Registration

/**
 * This guest-home headline marks the end of the splash, and its absence means some other screen is
 * shown.
 */
private const val HOME = "Langganan Sekarang Yuk! 🚀"

/** Jobs 1-10 of issue 7 as a guest: each screen is reached by the taps a user makes from the guest home. */
@RunWith(RobolectricTestRunner::class)
class GuestJobsTest {
    private val app = AppRule()
    @get:Rule val chain = app.chain
    private val compose get() = app.compose

    /**
     * Takes the first match in tree order, so a text shown more than once, such as a tab and a
     * button, resolves to the first; with no match it fails.
     */
    private fun node(text: String) = compose.onAllNodesWithText(text)[0]
    private fun tap(text: String, scroll: Boolean = false) {
        // Scrolling first lets a click reach rows below the fold of a scrolling column.
        node(text).apply { if (scroll) performScrollTo() }.performClick()
        compose.waitForIdle()
    }
    /**
     * Dropdown items can appear after the field is tapped, so the item is awaited before it is
     * tapped.
     */
    private fun pick(field: String, item: String, scroll: Boolean = false) { tap(field, scroll); app.waitForText(item); tap(item) }
    private fun gone(text: String) = compose.onAllNodesWithText(text).assertCountEquals(0)
    private fun shows(text: String) = node(text).assertExists()
    private fun type(field: String, value: String) = compose.onNodeWithText(field).performTextInput(value)

    private fun home() = app.waitForText(HOME)
    // The guest home's scrolling column: scrolls it to the row that holds the target, then taps the target
    private val page = hasScrollAction() and hasAnyDescendant(hasText(HOME))
    private fun homeTap(target: SemanticsMatcher) {
        compose.onNode(page).performScrollToNode(target)
        // A bare matcher could also hit the same text outside the home column; limiting it to
        // descendants of page clicks the row just scrolled to.
        compose.onNode(target and hasAnyAncestor(page)).performClick()
        compose.waitForIdle()
    }
    // Requests the app's client had finished before this test's activity started
    private val callsBefore = (ApiClient.client.dispatcher.executorService as ThreadPoolExecutor).completedTaskCount
    private fun openLogin() { home(); tap("Masuk"); app.waitForText("Login Pelanggan") }

    @Test fun freshStartShowsSplashForTheServersDurationThenGuestHome() {
        // With the clock held, the splash's timed wait cannot run out while the request is
        // pending.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithContentDescription("Logo Nusa Net").assertExists()
        // With the clock held, waits until the splash's config request is answered (the stand-in says 1500 ms)
        // and its callback has run
        val okhttp = ApiClient.client.dispatcher
        compose.waitUntil(15_000) {
            // Idling the main looper runs the network callbacks that were posted to it, while the
            // Compose clock stays frozen.
            shadowOf(Looper.getMainLooper()).idle()
            (okhttp.executorService as ThreadPoolExecutor).completedTaskCount > callsBefore && okhttp.runningCallsCount() == 0
        }
        shadowOf(Looper.getMainLooper()).idle()
        // At 1400 ms the splash is still up, and at 1600 ms the guest home shows, which brackets
        // the server's 1500 ms.
        compose.mainClock.advanceTimeBy(1400)
        gone(HOME)
        compose.mainClock.advanceTimeBy(200)
        shows(HOME)
        compose.mainClock.autoAdvance = true
        compose.onNodeWithText(HOME).assertIsDisplayed()
        // No "Halo," greeting means the dashboard was not chosen, since there is no session.
        compose.onAllNodesWithText("Halo,", substring = true).assertCountEquals(0)
    }

    @Test fun guestHomeNewsFiltersByCategoryAndOpensDetail() {
        home()
        app.waitForText("Promo Akhir Tahun: Gratis Biaya Pasang")
        // The Button role picks the category chip, not a news item that shows the same category
        // label.
        homeTap(hasText("Info Jaringan") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))
        gone("Promo Akhir Tahun: Gratis Biaya Pasang")
        shows("Pemeliharaan Jaringan Kecamatan Cibening")
        tap("Jangkauan Baru di Kelurahan Mekarsari", scroll = true)
        app.waitForText("25 November 2026")
        shows("Detail Berita")
        shows("Jangkauan Baru di Kelurahan Mekarsari")
    }

    @Test fun packagesComeFromServerAndLanggananOpensWhatsApp() {
        home()
        tap("Paket")
        app.waitForText("FIBER HEMAT")
        // NODE VALUE belongs to the app's static list, so its absence shows the server's packages
        // replaced it.
        gone("NODE VALUE")
        tap("Dedicated Internet")
        shows("BISNIS DEDICATED 50")
        gone("FIBER HEMAT")
        gone("DEDI LITE")
        tap("Langganan", scroll = true)
        // The Langganan tap must have started an activity; its data is the WhatsApp URI, and !!
        // fails if none was started.
        val uri = shadowOf(compose.activity).nextStartedActivity.data!!
        assertEquals("api.whatsapp.com", uri.host)
        assertTrue(uri.getQueryParameter("text")!!.contains("BISNIS DEDICATED 50"))
    }

    @Test fun coverageCheckOpensDialogOrRegister() {
        home()
        homeTap(hasText("Cek Area"))
        pick("Pilih Kecamatan", "Kecamatan Sukamaju")
        fun check(kelurahan: String) {
            pick("Pilih Kelurahan/Desa", kelurahan)
            tap("CEK LOKASI SEKARANG")
            // Runs main-looper posts that fall due within 2 seconds, so a result posted with a
            // delay of up to that shows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }
        check("Kelurahan Cikaret")
        app.waitForText("Wilayah Belum Terjangkau")
        tap("Nanti Saja")
        check("Kelurahan Mekarsari")
        app.waitForText("Daftar Pasang Baru")
    }

    @Test fun guestChatStreamsReplyIntoOneBubble() {
        home()
        homeTap(hasText("HFZ // AI"))
        type("Ketik pertanyaan...", "Apakah ada promo?")
        compose.onNodeWithContentDescription("Kirim").performClick()
        app.waitForText("Terima kasih Kak, pertanyaan tentang \"Apakah ada promo?\" sudah kami terima. " +
            "Ini jawaban server pengganti, untuk bantuan lanjut silakan hubungi CS HFZ.")
        shows("Apakah ada promo?")
    }

    @Test fun paymentMethodsGuestActionAndTabs() {
        home()
        homeTap(hasText("Metode Bayar"))
        app.waitForText("Metode Pembayaran")
        shows("Bayar Tagihan Makin Gampang!")
        // A guest gets no bill-check action on this screen.
        gone("Cek Tagihan")
        tap("Info Penipuan")
        compose.onNodeWithContentDescription("Hati-hati penipuan").assertExists()
        gone("Bayar Tagihan Makin Gampang!")
        // The guest action on this screen leads to registration, not login.
        tap("Daftar Sekarang")
        app.waitForText("Daftar Pasang Baru")
    }

    @Test fun termsAcceptReturnsToLogin() {
        openLogin()
        tap("Syarat & Ketentuan", scroll = true)
        app.waitForText("Saya Mengerti & Setuju")
        tap("Saya Mengerti & Setuju")
        app.waitForText("Login Pelanggan")
        gone("Saya Mengerti & Setuju")
    }

    @Test fun privacyAcceptReturnsToLogin() {
        openLogin()
        tap("Kebijakan Privasi", scroll = true)
        app.waitForText("Saya Paham & Setuju")
        tap("Saya Paham & Setuju")
        app.waitForText("Login Pelanggan")
        gone("Saya Paham & Setuju")
    }

    @Test fun registerSendsFormAndReturnsHome() {
        home()
        homeTap(hasText("Daftar Baru"))
        app.waitForText("Daftar Pasang Baru")
        type("Nama Lengkap", "Rina Marlina")
        type("Nomor HP / WhatsApp", "081355500011")
        type("Alamat Pemasangan", "Jl. Melati No. 7")
        // Scrolls to the package field first, since it sits below the text fields.
        pick("Pilih Paket", "FIBER KELUARGA", scroll = true)
        tap("Kirim Pendaftaran", scroll = true)
        // After a successful send the app returns to the guest home, which is awaited before the
        // asserts.
        home()
        // Exactly one registration arrived, carrying the typed values and the picked package.
        assertEquals(listOf(Registration("Rina Marlina", "081355500011", "Jl. Melati No. 7", "FIBER KELUARGA")),
            app.server.registrations.toList())
        // The toast repeats the server's success message word for word.
        assertEquals("Pendaftaran Rina Marlina diterima, tim kami akan menghubungi 081355500011", ShadowToast.getTextOfLatestToast())
    }

    @Test fun loginLandsOnDashboardAndSavesSession() {
        openLogin()
        type("Nomor HP", "081234567802")
        type("Password", "lunas456")
        tap("Masuk Sekarang", scroll = true)
        app.waitForText("Halo, Siti Aminah 👋")
        val session = SessionManager(ApplicationProvider.getApplicationContext())
        // A session counts only if a non-empty token was stored with it.
        assertTrue(session.isLoggedIn() && session.getToken().isNotEmpty())
        assertEquals("081234567802" to "Siti Aminah", session.getUserNoHp() to session.getUserNama())
        // Neither login nor the guest home stays below the dashboard: back leaves the app
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        assertTrue(compose.activity.isFinishing)
    }
}

/** Job 1 with a saved session: the splash leads to the dashboard greeting that customer. */
@RunWith(RobolectricTestRunner::class)
class GuestJobsSessionTest {
    private val app = AppRule("081234567801", "rahasia123")
    @get:Rule val chain = app.chain

    @Test fun savedSessionLandsOnDashboard() {
        app.waitForText("Halo, Budi Santoso 👋")
        // Once the greeting shows, the guest home is not on screen.
        app.compose.onAllNodesWithText(HOME).assertCountEquals(0)
    }
}
