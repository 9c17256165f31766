/*
 * A guest chat screen that sends each question to an AI webhook and streams the reply into a
 * growing list of chat bubbles. sendMessage appends the user bubble, builds the prior history as
 * JSON and appends an empty AI bubble. kirimPesanKeWebhookAi then posts the question and history
 * and reads the server-sent-event stream line by line. Each chunk is posted back to the main
 * thread and appended to that AI bubble by its fixed index. Errors arrive through the same kind of
 * callback and either replace a still-empty bubble or mark a partial one as cut off.
 */
package com.example.hfznetworkapp

import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GuestChatAiScreen(
    onBackClick: () -> Unit = {},
    onNavigateToHome: () -> Unit = {},
    onNavigateToPaket: () -> Unit = {},
    onNavigateToDaftar: () -> Unit = {},
    onNavigateToLogin: () -> Unit = {}
) {
    // Cleared after each send. Read by the send button to decide whether it is enabled.
    var inputText by remember { mutableStateOf("") }
    // True from the moment a message is sent until the first chunk or an error arrives. It is not
    // held until the stream ends, so input reopens while the reply is still streaming.
    var isSending by remember { mutableStateOf(false) }
    var currentTab by remember { mutableStateOf("HFZ // AI") } // State aktif tab navigasi

    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()

    // Messages are only ever appended or replaced in place, never removed. This keeps a stored
    // index such as aiMessageIndex valid for the whole stream.
    val messages = remember {
        mutableStateListOf(
            ChatMessageItem("ai", "Halo! 👋 Saya HFZ AI Assistant. Ada yang bisa saya bantu seputar paket internet broadband, coverage area, atau proses pendaftaran baru?")
        )
    }

    // Each chip sends its text directly through sendMessage, so it is subject to the same blank
    // and in-flight guard as typed input.
    val quickQuestions = listOf(
        "Berapa harga paket?",
        "Cek coverage area",
        "Bagaimana cara daftar pasang baru?",
        "Apakah unlimited tanpa FUP?"
    )

    // Worked example for the first send: the greeting is index 0, and the user text becomes index
    // 1. History holds only the greeting as "assistant", aiMessageIndex is 2, and the empty AI
    // bubble at index 2 receives the chunks.
    fun sendMessage(textToSend: String) {
        // This check also covers chip taps, since the chips themselves are never disabled while a
        // reply is pending.
        if (textToSend.isBlank() || isSending) return

        messages.add(ChatMessageItem("user", textToSend))
        inputText = ""
        isSending = true

        coroutineScope.launch { listState.animateScrollToItem(messages.size - 1) }

        // Riwayat tanpa pesan user yang baru ditambahkan
        val historyArray = JSONArray()
        // History covers every message except the last, i.e. the user text just added above,
        // which is sent separately as "pesan". The greeting bubble is included and mapped to role
        // "assistant".
        for (i in 0 until messages.size - 1) {
            val msg = messages[i]
            val msgObj = JSONObject().apply {
                put("role", if (msg.sender == "user") "user" else "assistant")
                put("content", msg.message)
            }
            historyArray.put(msgObj)
        }

        // Captured before the placeholder is added, so it equals the placeholder's index. Chunks
        // "Hal" then "o" turn that bubble into "Halo".
        val aiMessageIndex = messages.size
        messages.add(ChatMessageItem("ai", ""))

        kirimPesanKeWebhookAi(
            userMessage  = textToSend,
            riwayatChat  = historyArray,
            onChunkReceived = { chunkText ->
                if (isSending) isSending = false
                val currentMessage = messages[aiMessageIndex]
                messages[aiMessageIndex] = currentMessage.copy(
                    message = currentMessage.message + chunkText
                )
                coroutineScope.launch { listState.animateScrollToItem(messages.size - 1) }
            },
            onError = { errorMessage ->
                isSending = false
                val currentMessage = messages[aiMessageIndex]
                if (currentMessage.message.isBlank()) {
                    // Only reached when no text has arrived, for example on a connection failure
                    // or the empty-reply error. The result then reads "Maaf, kendala jaringan saat
                    // ini: Respons kosong dari server".
                    messages[aiMessageIndex] = currentMessage.copy(
                        message = "Maaf, kendala jaringan saat ini: $errorMessage"
                    )
                } else {
                    // Partial text is kept and the disconnect marker is appended after it.
                    messages[aiMessageIndex] = currentMessage.copy(
                        message = currentMessage.message + "\n\n[Koneksi terputus]"
                    )
                }
                coroutineScope.launch { listState.animateScrollToItem(messages.size - 1) }
            }
        )
    }

    // imePadding lifts the whole bottom bar, with chips, input and navigation, above the keyboard.
    // Picking a tab stores it in currentTab before calling the matching navigation callback; the
    // "HFZ // AI" tab does nothing.
    Scaffold(
        modifier = Modifier.fillMaxSize().imePadding(),
        topBar = {
            TopAppBar(
                title = { Text("HFZ // AI", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
            )
        },
        // 💡 SISTEM TERPADU: Input chat, KuPekuan, dan Nav Bar menyatu di sini
        bottomBar = {
            Column(modifier = Modifier.fillMaxWidth().background(Color.White)) {

                // --- BAGIAN 1: KUPEKUAN & INPUT CHAT ---
                Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp)) {
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        modifier = Modifier.padding(bottom = 8.dp)
                    ) {
                        items(quickQuestions) { question ->
                            SuggestionChip(
                                onClick = { sendMessage(question) },
                                label = { Text(question, fontSize = 12.sp) },
                                shape = RoundedCornerShape(20.dp)
                            )
                        }
                    }

                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // There is no keyboard send action, so a typed message is sent only
                        // through the button beside it.
                        OutlinedTextField(
                            value = inputText,
                            onValueChange = { inputText = it },
                            modifier = Modifier.weight(1f).height(50.dp),
                            placeholder = { Text("Ketik pertanyaan...", color = Color.Gray, fontSize = 13.sp) },
                            singleLine = true,
                            shape = RoundedCornerShape(24.dp),
                            colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = cyanPrimary, unfocusedBorderColor = Color(0xFFCBD5E1))
                        )

                        Spacer(modifier = Modifier.width(8.dp))

                        // Recomputed on each recomposition, so the button greys out and disables
                        // itself for blank input or while isSending is true.
                        val isBtnEnabled = inputText.isNotBlank() && !isSending
                        IconButton(
                            onClick = { sendMessage(inputText) },
                            modifier = Modifier.size(46.dp).clip(CircleShape).background(if (isBtnEnabled) cyanPrimary else Color(0xFFE2E8F0)),
                            enabled = isBtnEnabled
                        ) {
                            Icon(Icons.Filled.Send, contentDescription = "Kirim", tint = Color.White, modifier = Modifier.size(20.dp))
                        }
                    }
                }

                // Garis pembatas
                HorizontalDivider(thickness = 1.dp, color = Color(0xFFE2E8F0))

                // --- BAGIAN 2: BOTTOM NAVIGATION BAR (TERINTEGRASI) ---
                GuestBottomNavigation(
                    selectedTab = currentTab,
                    onTabSelected = { tabName ->
                        currentTab = tabName
                        when (tabName) {
                            "Beranda" -> onNavigateToHome()
                            "Paket" -> onNavigateToPaket()
                            "Daftar" -> onNavigateToDaftar()
                            "Masuk" -> onNavigateToLogin()
                            "HFZ // AI" -> { /* Diam di halaman ini */ }
                        }
                    }
                )
            }
        }
    ) { innerPadding ->
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxSize().padding(innerPadding).background(Color(0xFFF8FAFC)).padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Items are keyed by position, and ChatBubble receives the whole list, the send flag
            // and the index.
            items(messages.indices.toList()) { index -> ChatBubble(messages, isSending, index) }
        }
    }
}

/**
 * Sends the JSON payload {"pesan": userMessage, "riwayat": riwayatChat} and reports results only
 * through the two callbacks. Every callback is posted to the main looper, so callers can update
 * Compose state directly.
 */
fun kirimPesanKeWebhookAi(
    userMessage     : String,
    riwayatChat     : JSONArray,
    onChunkReceived : (String) -> Unit,
    onError         : (String) -> Unit
) {
    val url = "https://chat-backend.example/webhook-livechat"

    val payloadJson = JSONObject().apply {
        put("pesan",   userMessage)
        put("riwayat", riwayatChat)
    }

    // The body is the serialized payload, for example {"pesan":"Berapa harga
    // paket?","riwayat":[{"role":"assistant","content":"Halo! ..."}]}.
    val requestBody = RequestBody.create(
        "application/json; charset=utf-8".toMediaTypeOrNull(),
        payloadJson.toString()
    )

    val request = Request.Builder()
        .url(url)
        .post(requestBody)
        .build()

    // enqueue returns at once, and OkHttp calls onFailure or onResponse on one of its own
    // background threads. This is why each callback hops to the main thread through a Handler.
    ApiClient.client.newCall(request).enqueue(object : Callback {
        // Called when no response is received at all. A null exception message falls back to a
        // fixed text.
        override fun onFailure(call: Call, e: IOException) {
            Handler(Looper.getMainLooper()).post {
                onError(e.message ?: "Koneksi gagal ke server HFZ")
            }
        }

        override fun onResponse(call: Call, response: Response) {
            if (!response.isSuccessful) {
                Handler(Looper.getMainLooper()).post {
                    onError("Server AI error HTTP ${response.code}")
                }
                // On a non-2xx status the body is never read; it is closed, and the callback returns
                // right after posting the error.
                response.close()
                return
            }

            // Wraps the response body's byte stream so the text can be read line by line as the
            // server flushes it.
            val source = BufferedReader(InputStreamReader(response.body?.byteStream()))

            try {
                // A reply that ends without any content is reported as an error, so the caller
                // never waits on an empty bubble.
                var adaKonten = false
                var line: String? = null
                // Baca stream SSE baris per baris
                while (source.readLine().also { line = it } != null) {
                    val currentLine = line
                    // Keeps only "data: " lines. Blank separators, "event:" lines and any other
                    // SSE fields are skipped.
                    if (currentLine == null || !currentLine.startsWith("data: ")) continue

                    // For example, 'data: {"content":"Halo"}' becomes '{"content":"Halo"}'.
                    val jsonString = currentLine.removePrefix("data: ").trim()
                    // The "[DONE]" sentinel ends the read, and the finally block still closes the
                    // reader.
                    if (jsonString == "[DONE]") break

                    // A line that is not valid JSON, or lacks a string field, is dropped silently
                    // and reading continues with the next line.
                    try {
                        val chunkJson = JSONObject(jsonString)
                        // "content" is checked first, so an object with both keys is treated as
                        // content. An object with neither key is ignored.
                        when {
                            chunkJson.has("content") -> {
                                val content = chunkJson.getString("content")
                                // An empty string is still forwarded but does not count as
                                // content. A stream of only empty chunks therefore ends in the
                                // empty-reply error.
                                if (content.isNotEmpty()) adaKonten = true
                                Handler(Looper.getMainLooper()).post { onChunkReceived(content) }
                            }
                            chunkJson.has("error") -> {
                                val err = chunkJson.getString("error")
                                Handler(Looper.getMainLooper()).post { onError(err) }
                                // Returning from onResponse skips the empty-reply check below, so
                                // only one error reaches the caller. The finally block still
                                // closes the reader.
                                return
                            }
                        }
                    } catch (e: Exception) { }
                }
                // Reached after end of stream or "[DONE]". It fires only if no chunk carried text.
                if (!adaKonten) Handler(Looper.getMainLooper()).post { onError("Respons kosong dari server") }
            } catch (e: Exception) {
                // Any read failure mid-stream lands here. On screen, a bubble that already has
                // text gets the disconnect marker, and an empty one gets this message.
                Handler(Looper.getMainLooper()).post { onError("Gagal membaca stream dari AI") }
            } finally {
                // Closing the reader also closes the underlying body stream. This runs on every
                // exit path, including the early return on a server error.
                source.close()
            }
        }
    })
}
