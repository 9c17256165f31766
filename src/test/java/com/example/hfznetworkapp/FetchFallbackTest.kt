/*
 * Checks that the public fetch functions fall back to defaults or stay silent when the server is
 * unreachable, refuses, sends malformed JSON or cuts the body short. It also checks that an
 * unknown phone yields a not-found bill. Callback-style functions are turned into return values
 * with await from NetRules. Functions that may never call back are checked by collecting into a
 * list after settle.
 */
package com.example.hfznetworkapp

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandInServer

@RunWith(RobolectricTestRunner::class)
class FetchFallbackTest : NetRules() {
    /**
     * Empty broadband and second plan lists: what the plan fetch delivers on every failure below.
     */
    private val noPaket = emptyList<ItemPaketHFZ>() to emptyList<ItemPaketHFZ>()
    private fun paket() = await<Pair<List<ItemPaketHFZ>, List<ItemPaketHFZ>>> { cb -> fetchPaketDataFromFlask { b, d -> cb(b to d) } }

    @Test
    fun unreachableOrRefusingServerGivesTheDefaults() {
        // The same defaults must come from both a closed port and a served refusal body: an empty
        // splash URL with 2500 ms, no banners and no plans.
        for (url in listOf(closedPort(), serve(NOT_SUCCESS))) {
            pointAt(url)
            assertEquals("" to 2500L, await<Pair<String, Long>> { cb -> fetchSplashConfigFromFlask { u, ms -> cb(u to ms) } })
            assertEquals(emptyList<String>(), await(::fetchPublicBannersFromFlask))
            assertEquals(noPaket, paket())
        }
    }

    @Test
    fun malformedBodyGivesNoDataAndNoCrash() {
        // The body claims success but the JSON is truncated, so parsing fails.
        pointAt(serve("""{"status":"success","success":true,"broadband":[{"namaPaket":"BOCOR""""))
        assertEquals(noPaket, paket())
        val delivered = mutableListOf<Any>()
        fetchCoverageData { labels, _ -> delivered.add(labels) }
        fetchBeritaPublicFromFlask { delivered.add(it) }
        settle()
        // fetchCoverageData and fetchBeritaPublicFromFlask must not call back at all on a
        // malformed body, rather than call back with empty data.
        assertEquals(emptyList<Any>(), delivered)
    }

    @Test
    fun bodyCutOffMidwayEndsTheWaitAsAFailure() {
        // The served body stops partway through the JSON; the plan fetch, the banner fetch and the
        // password submission must all report failure instead of leaving the wait open.
        pointAt(serve("""{"status":"success","broadband":[""", promised = 1000))
        assertEquals(noPaket, paket())
        assertEquals(emptyList<String>(), await(::fetchPublicBannersFromFlask))
        val sent = await<Boolean> { cb -> submitGantiPasswordToFlask("Budi", "HFZ-1001", "081234567801", "Baru123") { ok, _ -> cb(ok) } }
        assertFalse(sent)
    }

    @Test
    fun tagihanOfUnknownPhoneIsNotFound() {
        val server = StandInServer()
        pointAt(server.start())
        try {
            // try/finally stops the server even when the assertion fails.
            assertFalse(await<TagihanModel> { fetchTagihanFromFlask("089900000000", "token-salah", it) }.pelangganKetemu)
        } finally {
            server.stop()
        }
    }
}
