/*
 * Keeps a chat transcript as Compose-observable state and fills it from a server-sent-events
 * stream. sendMessage appends the user's text and an empty assistant bubble, posts the earlier
 * transcript as JSON, then rewrites that bubble with the accumulated chunks as events arrive.
 * isLoading blocks new sends while it is true, and the listener callbacks clear it on "[DONE]", an
 * error payload, a failure or a close. kirimTiketGangguan posts a complaint on the IO dispatcher
 * and appends a confirmation bubble on success. onCleared cancels the most recent stream.
 */
package com.example.hfznetworkapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import java.util.UUID

class ChatViewModel : ViewModel() {
    val messages = mutableStateListOf<ChatMessage>()
    var isLoading: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Holds the stream created by the latest sendMessage. onClosed compares against it by
     * identity, and onCleared cancels it.
     */
    private var activeEventSource: EventSource? = null

    // Sapaan awal hanya ditampilkan jika belum ada pesan
    fun initWelcomeMessage(namaUser: String) {
        // The greeting is added only to an empty list, so calling this again does not duplicate
        // it.
        if (messages.isEmpty()) {
            messages.add(
                ChatMessage(
                    text = "Halo Kak $namaUser! 🔥 Ada yang bisa Lintas AI bantu seputar tagihan, password WiFi, atau internet Kakak bermasalah? Silakan tanya di sini ya! 🚀",
                    isUser = false
                )
            )
        }
    }

    // Mengirim pesan ke webhook live chat (SSE) beserta riwayat percakapan
    fun sendMessage(userNoHp: String, userText: String, onQuickActionDetected: (String) -> Unit) {
        // A blank text, or a send while a stream is still loading, returns with no change to the
        // list and no callback.
        if (userText.isBlank() || isLoading.value) return

        // 1. Tambahkan pesan user ke UI Local
        messages.add(ChatMessage(text = userText, isUser = true))

        // 2. Siapkan balon chat placeholder AI yang akan di-append secara real-time (typing effect)
        val aiMessageId = UUID.randomUUID().toString()
        messages.add(ChatMessage(id = aiMessageId, text = "", isUser = false))
        // The placeholder's position is captured once. Every later write checks it against
        // messages.indices before replacing the element there. Example: greeting plus new user
        // text gives size 3, so aiIndex is 2.
        val aiIndex = messages.lastIndex
        
        isLoading.value = true

        // Formatkan riwayat percakapan ke JSON Array
        val riwayatArray = JsonArray()
        // Stops before the last element, the new empty placeholder, and skips any other empty
        // text. Example: [greeting, "hi", ""] becomes [{assistant, greeting}, {user, "hi"}]. The
        // new user text therefore appears both here and in "pesan".
        for (i in 0 until messages.size - 1) { // Eksklusi pesan "" kosong AI saat ini
            val msg = messages[i]
            if (msg.text.isNotEmpty()) {
                val obj = JsonObject().apply {
                    addProperty("role", if (msg.isUser) "user" else "assistant")
                    addProperty("content", msg.text)
                }
                riwayatArray.add(obj)
            }
        }

        val jsonBody = JsonObject().apply {
            addProperty("pesan", userText)
            add("riwayat", riwayatArray)
        }

        val mediaType = "application/json; charset=utf-8".toMediaType()
        val body = jsonBody.toString().toRequestBody(mediaType)

        // Endpoint Webhook Live Chat
        val request = Request.Builder()
            .url("https://isp-portal.example/webhook-livechat-app")
            .addHeader("X-User-HP", userNoHp)
            .post(body)
            .build()

        val eventSourceFactory = EventSources.createFactory(ApiClient.client)
        // Captured by the listener and grown chunk by chunk. Each UI update writes the whole text
        // so far, not the single chunk.
        var accumulatedText = ""

        activeEventSource = eventSourceFactory.newEventSource(request, object : EventSourceListener() {
            override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                // The sentinel ends loading without being parsed as JSON.
                if (data == "[DONE]") {
                    isLoading.value = false
                    return
                }

                try {
                    // Each payload must be a JSON object. Non-JSON data, or a field that is not a
                    // string, throws into the catch below, which only prints it and leaves the
                    // bubble as it was.
                    val jsonEl = JsonParser.parseString(data).asJsonObject
                    // An error payload replaces any partial answer in the bubble with the warning
                    // text and ends loading.
                    if (jsonEl.has("error")) {
                        val errorMsg = jsonEl.get("error").asString
                        viewModelScope.launch(Dispatchers.Main) {
                            if (aiIndex in messages.indices) {
                                messages[aiIndex] = messages[aiIndex].copy(text = "⚠️ $errorMsg")
                            }
                            isLoading.value = false
                        }
                        return
                    }

                    if (jsonEl.has("content")) {
                        val chunk = jsonEl.get("content").asString
                        accumulatedText += chunk
                        
                        // The write runs on Main. The coroutine reads accumulatedText when it
                        // runs, so it may already include later chunks. onQuickActionDetected is
                        // called once per chunk with the growing cumulative text, not with the
                        // final answer only.
                        viewModelScope.launch(Dispatchers.Main) {
                            if (aiIndex in messages.indices) {
                                // Memperbarui UI secara real time agar teks balon AI ngetik otomatis
                                messages[aiIndex] = messages[aiIndex].copy(text = accumulatedText)
                            }
                            // Evaluasi teks kumulatif secara real-time untuk mendeteksi pemicu aksi cepat
                            onQuickActionDetected(accumulatedText)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                viewModelScope.launch(Dispatchers.Main) {
                    // The failure text is written only into a bubble that is still empty, so a
                    // partially streamed answer is kept.
                    if (aiIndex in messages.indices && messages[aiIndex].text.isEmpty()) {
                        messages[aiIndex] = messages[aiIndex].copy(text = "Mohon maaf Kak, koneksi ke server terputus. Silakan coba lagi. 🙏")
                    }
                    isLoading.value = false
                }
            }

            // Stream ditutup server tanpa "[DONE]": chat tidak boleh terkunci. Penutupan stream
            // lama yang datang setelah pesan baru terkirim tidak menyentuh status pesan baru itu.
            override fun onClosed(eventSource: EventSource) {
                viewModelScope.launch(Dispatchers.Main) { if (eventSource === activeEventSource) isLoading.value = false }
            }
        })
    }

    // Mengirim tiket gangguan ke server dan melaporkan hasilnya
    fun kirimTiketGangguan(userNoHp: String, keluhan: String, onResult: (Boolean, String) -> Unit) {
        // Runs on IO because execute() blocks the calling thread.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val jsonPayload = JsonObject().apply {
                    addProperty("keluhan", keluhan)
                }
                val body = jsonPayload.toString().toRequestBody("application/json".toMediaType())

                val request = Request.Builder()
                    .url("https://isp-portal.example/app/buat-tiket-gangguan")
                    .addHeader("X-User-HP", userNoHp)
                    .post(body)
                    .build()

                val response = ApiClient.client.newCall(request).execute()
                // A missing body becomes "", which fails to parse and ends in the catch branch as
                // a failed result.
                val responseStr = response.body?.string() ?: ""
                val json = JsonParser.parseString(responseStr).asJsonObject
                // If "success" or "message" is missing, the call throws. That case is reported
                // through the same connection-failure message as a network error.
                val isSuccess = json.get("success").asBoolean
                val message = json.get("message").asString

                // The result is delivered on Main. The confirmation bubble is appended only on
                // success, while the server's message is passed to onResult either way.
                viewModelScope.launch(Dispatchers.Main) {
                    if (isSuccess) {
                        messages.add(ChatMessage(text = "✅ Tiket gangguan berhasil dibuat! Detail: '$keluhan'. Tim teknisi kami akan segera menindaklanjuti.", isUser = false))
                    }
                    onResult(isSuccess, message)
                }
            } catch (e: Exception) {
                viewModelScope.launch(Dispatchers.Main) {
                    // If the exception has no localized message, the text shown contains "null".
                    onResult(false, "Gagal terhubung ke server: ${e.localizedMessage}")
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        activeEventSource?.cancel() // Hentikan stream yang masih aktif
    }
}
