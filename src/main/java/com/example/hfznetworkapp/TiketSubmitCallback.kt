/*
 * Handles the OkHttp response after a ticket is submitted. It clears the submitting flag and shows
 * a toast. On success it records the new ticket id both in state and in SharedPreferences. All UI
 * and state work is posted to the main looper. Storing the id under KEY_TIKET_AKTIF keeps it in
 * preferences, not only in the in-memory state.
 */
package com.example.hfznetworkapp

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.compose.runtime.MutableState
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

// ════════════════════════════════════════════════════════════
// SUB-CALLBACK OKHTTP — KIRIM TIKET
// ════════════════════════════════════════════════════════════
class TiketSubmitCallback(
    private val context: Context,
    private val isSubmitting: MutableState<Boolean>,
    private val prefs: SharedPreferences,
    private val tiketIdAktif: MutableState<Int>,
    private val statusTiket: MutableState<String>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Handler(Looper.getMainLooper()).post {
            isSubmitting.value = false
            Toast.makeText(context, "Gagal terhubung ke server.", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // If reading the body throws, the failure path runs instead, so isSubmitting is still
        // reset.
        val respStr = try { response.body?.string() ?: "" } catch (e: IOException) { return onFailure(call, e) }
        Handler(Looper.getMainLooper()).post {
            isSubmitting.value = false
            try {
                val json = JSONObject(respStr)
                // Shown for any parseable reply, failures included, with the server's message, or
                // Berhasil when the message is absent.
                Toast.makeText(context, json.optString("message", "Berhasil"), Toast.LENGTH_LONG).show()
                // Requires both an HTTP 2xx status and success true; a missing tiket_id becomes 0.
                if (response.isSuccessful && json.optBoolean("success")) {
                    val ticketId = json.optInt("tiket_id", 0)
                    tiketIdAktif.value = ticketId
                    prefs.edit().putInt("KEY_TIKET_AKTIF", ticketId).apply()
                    statusTiket.value = "PENDING"
                }
            } catch (e: Exception) {
                Toast.makeText(context, "Kesalahan respons server.", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
