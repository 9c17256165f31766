/*
 * Draws the customer's AI chat screen: a scrolling list of messages from ChatViewModel, a bottom
 * bar with quick-action buttons and a text field, and a dialog for filing a fault ticket. Sending
 * passes the typed text and the onQuickActionDetected callback to the ViewModel, which owns the
 * message list and the loading flag. The screen holds only UI state: the input, the detected
 * action words and the dialog fields. Three quick-action buttons hand navigation back to the
 * caller through the click lambdas passed in. The fault button instead opens the local dialog,
 * whose submit goes through kirimTiketGangguan. ChatBubbleItem draws one message as a bubble
 * aligned by sender.
 */
package com.example.hfznetworkapp.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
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
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.hfznetworkapp.ChatMessage
import com.example.hfznetworkapp.ChatViewModel
import com.example.hfznetworkapp.StatusRedColor
import com.example.hfznetworkapp.cyanPrimary
import com.example.hfznetworkapp.textDark
import kotlinx.coroutines.launch

/**
 * userName is used only for the welcome message, while userPhone is sent with every chat message
 * and every ticket.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatAiScreen(
    userName: String,
    userPhone: String,
    navController: NavController,
    onBackClick: () -> Unit,
    onTagihanClick: () -> Unit,
    onGantiPasswordClick: () -> Unit,
    onUpgradeClick: () -> Unit
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so messages and
    // the loading flag outlive recomposition, while the remembered values below are recreated if
    // the screen leaves composition.
    val chatViewModel: ChatViewModel = viewModel()
    val messages = chatViewModel.messages
    // isLoading is a State read by delegation, so each change recomposes the list and adds or
    // removes the trailing processing item.
    val isLoading by chatViewModel.isLoading

    // Held with remember rather than rememberSaveable, so the typed text does not survive a
    // configuration change.
    var inputText by remember { mutableStateOf("") }
    // Aksi cepat yang disebut dalam jawaban AI terakhir
    var aksiCepat by remember { mutableStateOf(listOf<String>()) }
    // showDialogTiket, keluhan and pesanTiket are the ticket dialog's state; pesanTiket also feeds
    // the notice above the quick actions once the dialog is closed.
    var showDialogTiket by remember { mutableStateOf(false) }
    var keluhan by remember { mutableStateOf("") }
    var pesanTiket by remember { mutableStateOf("") }

    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()

    // Replaces the whole list on each call and keeps the fixed order of the four words, not their
    // order in the text. For example, "Tagihan naik dan internet gangguan" gives ["tagihan",
    // "gangguan"] and drops any button from an earlier reply, and a reply with none of the words
    // clears every button. Matching is a case-insensitive substring test, so a word inside a
    // longer word also matches.
    val onQuickActionDetected: (String) -> Unit = { text ->
        aksiCepat = listOf("tagihan", "password", "upgrade", "gangguan").filter { text.contains(it, ignoreCase = true) }
    }

    // Keyed on Unit, so it runs once each time the screen enters composition, not on
    // recomposition; entering again calls initWelcomeMessage again.
    LaunchedEffect(Unit) { chatViewModel.initWelcomeMessage(userName) }

    // Gulir ke pesan terbaru setiap jumlah pesan berubah atau balasan AI bertambah
    LaunchedEffect(messages.size, messages.lastOrNull()?.text) {
        // The guard skips the call while the list is empty, when there is no last item to reach.
        if (messages.isNotEmpty()) scrollToLatestMessage(listState, chatViewModel)
    }

    // imePadding lifts the whole scaffold, bottom bar included, above the on-screen keyboard so
    // the input field stays visible.
    Scaffold(
        modifier = Modifier.fillMaxSize().imePadding(),
        topBar = {
            TopAppBar(
                title = { Text("HFZ AI Assistant", color = Color.White, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBackClick, content = ComposableSingletonsChatAiScreenKt.backIcon)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = cyanPrimary)
            )
        },
        bottomBar = {
            Column(modifier = Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 12.dp, vertical = 8.dp)) {
                // Hidden while the dialog is open so the same text is not shown twice. After a
                // successful ticket the dialog closes and the returned message stays here. After a
                // dismissal, any validation error left in pesanTiket also shows here, in dark text
                // instead of red.
                if (pesanTiket.isNotEmpty() && !showDialogTiket) {
                    Text(pesanTiket, color = textDark, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(bottom = 8.dp))
                }

                // --- TOMBOL AKSI CEPAT ---
                aksiCepat.forEach { aksi ->
                    val borderColor = if (aksi == "gangguan") StatusRedColor else cyanPrimary
                    // Each detected word draws one full-width button stacked in the column. The
                    // fault button alone gets a StatusRedColor border, and instead of navigating
                    // it clears the previous complaint and message before opening the dialog, so
                    // earlier text or errors do not reappear.
                    when (aksi) {
                        "tagihan" -> OutlinedButton(onClick = onTagihanClick, modifier = Modifier.fillMaxWidth(), border = BorderStroke(1.dp, borderColor), content = ComposableSingletonsChatAiScreenKt.cekTagihanContent)
                        "password" -> OutlinedButton(onClick = onGantiPasswordClick, modifier = Modifier.fillMaxWidth(), border = BorderStroke(1.dp, borderColor), content = ComposableSingletonsChatAiScreenKt.gantiPasswordContent)
                        "upgrade" -> OutlinedButton(onClick = onUpgradeClick, modifier = Modifier.fillMaxWidth(), border = BorderStroke(1.dp, borderColor), content = ComposableSingletonsChatAiScreenKt.upgradePaketContent)
                        "gangguan" -> OutlinedButton(
                            onClick = {
                                keluhan = ""
                                pesanTiket = ""
                                showDialogTiket = true
                            },
                            modifier = Modifier.fillMaxWidth(),
                            border = BorderStroke(1.dp, borderColor),
                            content = ComposableSingletonsChatAiScreenKt.laporGangguanContent
                        )
                    }
                }

                HorizontalDivider(thickness = 1.dp, color = Color(0xFFE2E8F0), modifier = Modifier.padding(vertical = 6.dp))

                // --- INPUT CHAT ---
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) gives the field all the width left after the spacer and the send
                    // button.
                    OutlinedTextField(
                        value = inputText,
                        onValueChange = { inputText = it },
                        modifier = Modifier.weight(1f),
                        placeholder = ComposableSingletonsChatAiScreenKt.inputPlaceholder,
                        shape = RoundedCornerShape(24.dp),
                        colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = cyanPrimary, unfocusedBorderColor = Color(0xFFCBD5E1))
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // The current inputText is passed to sendMessage before the field is cleared.
                    // The scroll runs in the composition's coroutine scope, so it is cancelled if
                    // the screen leaves composition.
                    Button(
                        onClick = {
                            chatViewModel.sendMessage(userPhone, inputText, onQuickActionDetected)
                            inputText = ""
                            coroutineScope.launch { scrollToLatestOnSend(listState, chatViewModel) }
                        },
                        shape = RoundedCornerShape(24.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = cyanPrimary),
                        content = ComposableSingletonsChatAiScreenKt.kirimText
                    )
                }
            }
        }
    ) { innerPadding ->
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxSize().padding(innerPadding).background(Color(0xFFF8FAFC)).padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The item count follows messages.size on every recomposition, so messages appended by
            // the ViewModel appear without further wiring; each index is drawn through
            // ChatMessageItemContent.
            items(count = messages.size, contentType = ItemContentTypeLookup(NullItemKey, messages)) { index ->
                ChatMessageItemContent(messages)(this, index)
            }
            // The processing item is added after all messages, so it is the last row while a reply
            // is pending.
            if (isLoading) {
                item(content = ComposableSingletonsChatAiScreenKt.processingText)
            }
        }
    }

    // --- DIALOG LAPOR GANGGUAN ---
    if (showDialogTiket) {
        // Drawn outside the Scaffold, so it overlays the whole screen. Dismissing by tapping
        // outside or with the cancel button only hides it and leaves keluhan and pesanTiket as
        // they are.
        AlertDialog(
            onDismissRequest = { showDialogTiket = false },
            title = { Text("Lapor Gangguan", fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    OutlinedTextField(
                        value = keluhan,
                        onValueChange = { keluhan = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = ComposableSingletonsChatAiScreenKt.keluhanPlaceholder
                    )
                    // Shows both the local validation error and any failure message returned by
                    // kirimTiketGangguan; on failure the dialog stays open with the text in red.
                    if (pesanTiket.isNotEmpty()) {
                        Text(pesanTiket, color = StatusRedColor, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        if (keluhan.isBlank()) {
                            // isBlank also covers whitespace-only input, so "   " is refused here
                            // without calling the ViewModel.
                            pesanTiket = "Keluhan tidak boleh kosong."
                        } else {
                            // The complaint is passed exactly as typed, not trimmed, and the
                            // returned message replaces pesanTiket whether sukses is true or
                            // false.
                            chatViewModel.kirimTiketGangguan(userPhone, keluhan) { sukses, message ->
                                pesanTiket = message
                                // Dialog ditutup saat tiket terkirim; pesan tetap tampil di bawah chat
                                if (sukses) showDialogTiket = false
                            }
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = StatusRedColor)
                ) {
                    Text("Kirim Tiket", color = Color.White, fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(onClick = { showDialogTiket = false }, content = ComposableSingletonsChatAiScreenKt.batalText)
            }
        )
    }
}

/**
 * The bubble's corners are all 16dp except the bottom corner on the sender's side, which is 4dp:
 * bottom end for the user and bottom start for the AI, pointing the bubble toward its edge.
 * widthIn caps the bubble at 280dp, so long messages wrap instead of spanning the row.
 */
@Composable
fun ChatBubbleItem(message: ChatMessage) {
    // Pesan user di kanan (cyan), pesan AI di kiri (putih)
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (message.isUser) Arrangement.End else Arrangement.Start
    ) {
        Box(
            modifier = Modifier
                .widthIn(max = 280.dp)
                .clip(
                    RoundedCornerShape(
                        topStart = 16.dp,
                        topEnd = 16.dp,
                        bottomStart = if (message.isUser) 16.dp else 4.dp,
                        bottomEnd = if (message.isUser) 4.dp else 16.dp
                    )
                )
                .background(if (message.isUser) cyanPrimary else Color.White)
                .padding(horizontal = 14.dp, vertical = 10.dp)
        ) {
            // The text colour flips with the background: white on cyanPrimary for the user,
            // textDark on white for the AI.
            Text(
                text = message.text,
                color = if (message.isUser) Color.White else textDark,
                fontSize = 14.sp,
                lineHeight = 20.sp
            )
        }
    }
}
