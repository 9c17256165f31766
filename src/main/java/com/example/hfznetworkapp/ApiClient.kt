/*
 * Sends the app's requests to one backend and hands each result back on the main thread. Each
 * top-level function builds a JSON POST or a GET that carries the user's phone number in the
 * X-User-HP header, and enqueues it on the shared ApiClient.client. Responses are parsed on
 * OkHttp's worker thread or inside a main-looper post, then turned into plain callbacks: (Boolean,
 * String) pairs, TagihanModel, a list of RiwayatItemModel, or a stream of chat chunks.
 * ApiClient.init can redirect every later request to another server, because the client's
 * interceptor reads baseUrl again for each call.
 */
package com.example.hfznetworkapp

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

// =========================================================================
// KLIEN HTTP BERSAMA
// =========================================================================
object ApiClient {
    // Alamat server pengganti (setting "hfz.api.base"); null berarti URL dipakai apa adanya
    @Volatile
    private var baseUrl: HttpUrl? = null

    // Satu OkHttpClient untuk semua request; skema, host dan port ditulis ulang bila baseUrl diset
    val client: OkHttpClient by lazy {
        // The client is built once, on first use. The interceptor copies baseUrl into a local so
        // that the null check and the rewrite see the same value even if init runs at the same
        // time. @Volatile makes a value set by init visible on OkHttp's threads.
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val target = baseUrl
                val request = chain.request()
                if (target == null) {
                    chain.proceed(request)
                } else {
                    val url = request.url.newBuilder().scheme(target.scheme).host(target.host).port(target.port).build()
                    chain.proceed(request.newBuilder().url(url).build())
                }
            }
            .build()
    }

    fun init(context: Context) {
        // If the property is missing or not a valid http or https URL, toHttpUrlOrNull gives null
        // and requests go to their written URLs. Calling init again replaces the earlier value.
        // The lazy client never needs rebuilding, because the interceptor reads the field on each
        // request.
        baseUrl = System.getProperty("hfz.api.base")?.toHttpUrlOrNull()
    }
}

// =========================================================================
// STREAMING CHAT AI
// =========================================================================
fun streamChatAiFromFlask(
    noHp: String,
    pesanUser: String,
    riwayatChat: List<JSONObject> = emptyList(),
    onChunkReceived: (String) -> Unit,
    onComplete: () -> Unit,
    onError: (String) -> Unit
) {
    val payloadObj = JSONObject().apply {
        put("pesan", pesanUser)
        // JSONArray wraps each history JSONObject as one array element, so the default empty list
        // is sent as "riwayat": [].
        put("riwayat", JSONArray(riwayatChat))
    }

    val mediaType = "application/json; charset=utf-8".toMediaType()
    val body = payloadObj.toString().toRequestBody(mediaType)

    val request = Request.Builder()
        .url("https://api.isp-portal.example/webhook-livechat-app")
        .addHeader("X-User-HP", noHp)
        .post(body)
        .build()

    // enqueue runs both callbacks on an OkHttp worker thread. Each user callback is posted to the
    // main looper so it can touch the UI.
    ApiClient.client.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Handler(Looper.getMainLooper()).post { onError("Gagal terhubung ke AI: ${e.message}") }
        }

        override fun onResponse(call: Call, response: Response) {
            if (!response.isSuccessful) {
                Handler(Looper.getMainLooper()).post { onError("Server AI merespons dengan kode: ${response.code}") }
                // On a non-2xx status no body is read, so the response is closed here to release
                // the connection.
                response.close()
                return
            }

            // charStream decodes using the charset from the response Content-Type, or UTF-8 if
            // none is given. A null body ends the call with onError and nothing else.
            val reader = response.body?.charStream()?.buffered()
            if (reader == null) {
                Handler(Looper.getMainLooper()).post { onError("Respons kosong dari server") }
                return
            }

            try {
                // Respons berupa stream SSE: tiap potongan diawali "data: ", diakhiri "[DONE]"
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    val trimmedLine = line?.trim() ?: ""
                    // Lines without the "data: " prefix, such as blank separators between events,
                    // are skipped. For example, the line data: {"content":"Halo"} leads to
                    // onChunkReceived("Halo").
                    if (trimmedLine.startsWith("data: ")) {
                        val dataPayload = trimmedLine.removePrefix("data: ").trim()
                        // Breaking here leaves line non-null, so the check after the loop does not
                        // post onComplete a second time.
                        if (dataPayload == "[DONE]") {
                            Handler(Looper.getMainLooper()).post { onComplete() }
                            break
                        }
                        try {
                            // A payload that is not valid JSON is dropped without notice. When
                            // both keys are present, content wins. An error entry calls onError
                            // but reading goes on, so onComplete can still follow it.
                            val jsonData = JSONObject(dataPayload)
                            if (jsonData.has("content")) {
                                val reply = jsonData.getString("content")
                                Handler(Looper.getMainLooper()).post { onChunkReceived(reply) }
                            } else if (jsonData.has("error")) {
                                val errMsg = jsonData.getString("error")
                                Handler(Looper.getMainLooper()).post { onError(errMsg) }
                            }
                        } catch (e: Exception) { }
                    }
                }
                // Server menutup stream tanpa "[DONE]": tetap selesai
                if (line == null) Handler(Looper.getMainLooper()).post { onComplete() }
            } catch (e: Exception) {
                // This catches read failures such as a dropped connection during readLine. In that
                // case the caller gets this fixed message, and onComplete is never posted.
                Handler(Looper.getMainLooper()).post { onError("Terjadi kesalahan saat membaca respon AI") }
            } finally {
                // Closing the reader closes the underlying body stream, which also covers the
                // early exit after [DONE].
                reader.close()
            }
        }
    })
}

// =========================================================================
// SUBMIT TIKET GANGGUAN KE FLASK
// =========================================================================
fun submitBuatTiketToFlask(
    noHp: String,
    keluhan: String,
    onResult: (Boolean, String) -> Unit
) {
    val payloadObj = JSONObject().apply {
        // Only the complaint goes in the body; the phone number that identifies the user travels
        // in the header.
        put("keluhan", keluhan)
    }

    val mediaType = "application/json; charset=utf-8".toMediaType()
    val body = payloadObj.toString().toRequestBody(mediaType)

    val request = Request.Builder()
        .url("https://api.isp-portal.example/app/buat-tiket-gangguan")
        .addHeader("X-User-HP", noHp)
        .post(body)
        .build()

    // Reading the result is left to successMessageCallback, and the default text is used when the
    // reply has no message.
    ApiClient.client.newCall(request).enqueue(successMessageCallback("Gagal memproses tiket", onResult))
}

// Jawaban {"success", "message"} dilaporkan ke onResult di main thread; defaultMessage bila message tidak ada
fun successMessageCallback(defaultMessage: String, onResult: (Boolean, String) -> Unit) = object : Callback {
    // Connection failures, and body-read failures routed here from onResponse, always report false
    // together with the exception's message.
    override fun onFailure(call: Call, e: IOException) {
        Handler(Looper.getMainLooper()).post {
            onResult(false, "Gagal terhubung ke server: ${e.message}")
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // string() blocks and closes the response, so it runs on the worker thread before the
        // post. A read IOException reuses onFailure's path.
        val bodyString = try { response.body?.string() ?: "" } catch (e: IOException) { return onFailure(call, e) }
        Handler(Looper.getMainLooper()).post {
            try {
                val json = JSONObject(bodyString)
                // The HTTP status is ignored and only the JSON flag counts. For example, a 200
                // reply of {"message":"ok"} gives (false, "ok").
                val success = json.optBoolean("success", false)
                val message = json.optString("message", defaultMessage)
                onResult(success, message)
            } catch (e: Exception) {
                // A body that is not JSON, including the empty string from a null body, ends up
                // here.
                onResult(false, "Response invalid dari server")
            }
        }
    }
}

// =========================================================================
// FUNGSI KIRIM TIKET GANTI PASSWORD WIFI
// =========================================================================
fun submitGantiPasswordToFlask(
    nama: String,
    idPelanggan: String,
    nomorHp: String,
    passwordBaru: String,
    onResult: (Boolean, String) -> Unit
) {
    val payloadObj = JSONObject().apply {
        put("nama", nama)
        put("id_pelanggan", idPelanggan)
        put("nomor_hp", nomorHp)
        // The phone number is sent both in the body as nomor_hp and in the X-User-HP header.
        put("password_baru", passwordBaru)
    }

    val mediaType = "application/json; charset=utf-8".toMediaType()
    val body = payloadObj.toString().toRequestBody(mediaType)

    val request = Request.Builder()
        .url("https://api.isp-portal.example/api/tiket-ganti-password")
        .addHeader("X-User-HP", nomorHp)
        .post(body)
        .build()

    ApiClient.client.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Handler(Looper.getMainLooper()).post {
                onResult(false, "Gagal terhubung ke server: ${e.message}")
            }
        }

        override fun onResponse(call: Call, response: Response) {
            val bodyString = try { response.body?.string() ?: "" } catch (e: IOException) { return onFailure(call, e) }
            Handler(Looper.getMainLooper()).post {
                try {
                    val json = JSONObject(bodyString)
                    // Unlike successMessageCallback, the outcome comes from the HTTP status, and
                    // JSON only supplies the message. For example, a 500 reply with
                    // {"message":"x"} gives (false, "x").
                    val message = json.optString("message", if (response.isSuccessful) "Tiket ganti password berhasil dikirim!" else "Gagal mengirim pengajuan")
                    onResult(response.isSuccessful, message)
                } catch (e: Exception) {
                    // A non-JSON body still reports success on a 2xx status, using a fixed text.
                    // For example, a 200 reply with an HTML page gives (true, "Tiket berhasil
                    // dikirim!").
                    onResult(response.isSuccessful, if (response.isSuccessful) "Tiket berhasil dikirim!" else "Response invalid dari server")
                }
            }
        }
    })
}

// =========================================================================
// FUNGSI SUBMIT UPGRADE KELAS KE FLASK
// =========================================================================
fun submitUpgradeToFlask(
    nama: String,
    idPelanggan: String,
    paketUpgrade: String,
    noHp: String,
    onResult: (Boolean, String) -> Unit
) {
    val payloadObj = JSONObject().apply {
        put("nama", nama)
        put("id_pelanggan", idPelanggan)
        put("paket_upgrade", paketUpgrade)
        put("hp", noHp)
    }

    val mediaType = "application/json; charset=utf-8".toMediaType()
    val body = payloadObj.toString().toRequestBody(mediaType)

    val request = Request.Builder()
        .url("https://api.isp-portal.example/app/api/upgrade")
        .addHeader("X-User-HP", noHp)
        .post(body)
        .build()

    ApiClient.client.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Handler(Looper.getMainLooper()).post {
                onResult(false, "Gagal terhubung ke server: ${e.message}")
            }
        }

        override fun onResponse(call: Call, response: Response) {
            val bodyString = try { response.body?.string() ?: "" } catch (e: IOException) { return onFailure(call, e) }
            Handler(Looper.getMainLooper()).post {
                try {
                    val json = JSONObject(bodyString)
                    val status = json.optString("status")
                    val message = json.optString("message", "Terjadi kesalahan")
                    // Success needs status to equal "success" exactly, and the HTTP code is not
                    // checked. For example, {"status":"error","message":"Paket sama"} gives
                    // (false, "Paket sama").
                    onResult(status == "success", message)
                } catch (e: Exception) {
                    onResult(false, "Response invalid dari server")
                }
            }
        }
    })
}

// =========================================================================
// AMBIL DATA TAGIHAN DARI FLASK BACKEND
// =========================================================================
fun fetchTagihanFromFlask(
    noHp: String,
    authToken: String,
    onResult: (TagihanModel) -> Unit
) {
    // This is a GET with no body; the user is identified by the phone number and token headers.
    val request = Request.Builder()
        .url("https://api.isp-portal.example/app/api/tagihan")
        .addHeader("X-User-HP", noHp)
        .addHeader("X-User-Token", authToken)
        .get()
        .build()

    ApiClient.client.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            e.printStackTrace()
            Handler(Looper.getMainLooper()).post {
                // Every failure path reports the single-argument TagihanModel(false).
                onResult(TagihanModel(false))
            }
        }

        override fun onResponse(call: Call, response: Response) {
            val responseData = try { response.body?.string() ?: "" } catch (e: IOException) { return onFailure(call, e) }
            Handler(Looper.getMainLooper()).post {
                try {
                    val jsonResponse = JSONObject(responseData)
                    // A TagihanModel with data needs both status "success" and
                    // data.pelanggan_ketemu true. A missing data object throws and falls through
                    // to the fallback below.
                    if (jsonResponse.optString("status") == "success") {
                        val dataObj = jsonResponse.getJSONObject("data")
                        val ketemu = dataObj.optBoolean("pelanggan_ketemu", false)

                        if (ketemu) {
                            val nama = dataObj.optString("nama_klien", "-")
                            val idKlien = dataObj.optString("id_klien", "-")
                            // When status_tagihan is absent it defaults to "LUNAS", and a missing
                            // url_bayar becomes an empty string.
                            val status = dataObj.optString("status_tagihan", "LUNAS")
                            val jatuhTempo = dataObj.optString("tgl_jt_formatted", "-")
                            val urlBayar = dataObj.optString("url_bayar", "")

                            onResult(TagihanModel(true, nama, idKlien, status, jatuhTempo, urlBayar))
                            // Returning from the post lambda skips the fallback call below, so
                            // onResult runs exactly once.
                            return@post
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // This is reached for any reply that is not success, for a customer that was not
                // found, and for parse errors. For example,
                // {"status":"success","data":{"pelanggan_ketemu":false}} gives
                // TagihanModel(false).
                onResult(TagihanModel(false))
            }
        }
    })
}

// =========================================================================
// AMBIL RIWAYAT PEMBAYARAN DARI FLASK BACKEND
// =========================================================================
fun fetchRiwayatFromFlask(
    noHp: String,
    authToken: String,
    onResult: (List<RiwayatItemModel>) -> Unit
) {
    val request = Request.Builder()
        .url("https://api.isp-portal.example/app/api/riwayat".toHttpUrl().newBuilder().addQueryParameter("hp", noHp).build())
        .addHeader("X-User-HP", noHp)
        .addHeader("X-User-Token", authToken)
        .get()
        .build()

    ApiClient.client.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Handler(Looper.getMainLooper()).post {
                onResult(emptyList())
            }
        }

        override fun onResponse(call: Call, response: Response) {
            if (!response.isSuccessful) {
                Handler(Looper.getMainLooper()).post {
                    // Connection failures and non-2xx statuses both report an empty list, so the
                    // caller cannot tell them apart from having no history.
                    onResult(emptyList())
                }
                return
            }

            // If the body is null, the method returns without calling onResult at all.
            val responseData = try { response.body?.string() } catch (e: IOException) { return onFailure(call, e) } ?: return
            val list = ArrayList<RiwayatItemModel>()

            // Unlike the other fetches, parsing happens on the worker thread, and only the
            // finished list is posted.
            try {
                val jsonResponse = JSONObject(responseData)
                if (jsonResponse.optString("status") == "success") {
                    val dataObj = jsonResponse.getJSONObject("data")
                    val adaRiwayat = dataObj.optBoolean("ada_riwayat", false)

                    if (adaRiwayat) {
                        val riwayatArray = dataObj.getJSONArray("riwayat_list")
                        // Items are added in array order. If an element is not an object, the loop
                        // stops, but the items built so far are still delivered.
                        for (i in 0 until riwayatArray.length()) {
                            val jsonItem = riwayatArray.getJSONObject(i)
                            list.add(
                                RiwayatItemModel(
                                    nomorInvoice = jsonItem.optString("nomor_invoice", "-"),
                                    jumlahBayar = jsonItem.optString("jumlah_bayar", "Rp 0"),
                                    metodeBayar = jsonItem.optString("metode_bayar", "CASH"),
                                    tanggalBayar = jsonItem.optString("tanggal_bayar", "-"),
                                    status = jsonItem.optString("status", "SUCCESS")
                                )
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            Handler(Looper.getMainLooper()).post {
                onResult(list)
            }
        }
    })
}
