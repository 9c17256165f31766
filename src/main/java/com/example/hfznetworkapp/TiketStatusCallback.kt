/*
 * Handles the OkHttp response to a ticket status request and copies its fields into Compose
 * MutableState holders. The body is read on the callback thread, then parsed inside a main-looper
 * post so that every state write happens on the UI thread. State is written only when the JSON has
 * success set to true. Network and parse errors leave all state unchanged.
 */
package com.example.hfznetworkapp

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.MutableState
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class TiketStatusCallback(
    private val statusTiket: MutableState<String>,
    private val namaTeknisiAktif: MutableState<String>,
    private val fotoTeknisiUrl: MutableState<String>,
    private val hpTeknisiAktif: MutableState<String>,
    private val basecampNama: MutableState<String>,
    private val basecampAlamat: MutableState<String>,
    private val alamatPelangganServer: MutableState<String>
) : Callback {
    override fun onFailure(call: Call, e: IOException) { /* Abaikan sunyi saat offline */ }

    override fun onResponse(call: Call, response: Response) {
        // A null body becomes an empty string, which JSONObject rejects, so the catch leaves the
        // state as it was.
        val respBody = response.body?.string() ?: ""
        Handler(Looper.getMainLooper()).post {
            try {
                val json = JSONObject(respBody)
                if (json.optBoolean("success")) {
                    // Missing keys fall back to defaults; for example, an absent status_tiket
                    // gives PENDING.
                    statusTiket.value = json.optString("status_tiket", "PENDING")
                    namaTeknisiAktif.value = json.optString("teknisi_aktif", "")
                    fotoTeknisiUrl.value = json.optString("teknisi_foto", "")
                    hpTeknisiAktif.value = json.optString("teknisi_hp", "")
                    basecampNama.value = json.optString("basecamp_nama", "Basecamp Pusat Lintasdata")
                    basecampAlamat.value = json.optString("basecamp_alamat", "Jl. Infrastruktur Jaringan No. 88")
                    alamatPelangganServer.value = json.optString("alamat_pelanggan", "Lokasi Rumah Anda")
                }
            } catch (e: Exception) { /* Abaikan kesalahan parsing JSON */ }
        }
    }
}
