/*
 * Lets a customer pick a new internet package and send an upgrade request. UpgradeScreen loads the
 * broadband and dedicated lists once and shows them broadband first through PaketItemContent.
 * Choosing a package opens a confirmation dialog. The dialog asks for an ID Pelanggan and rejects
 * a blank one locally. Otherwise it calls submitUpgradeToFlask with the user's name, the ID, the
 * chosen package text and the phone. The answer closes the dialog and shows the server's message
 * above the list.
 */
package com.example.hfznetworkapp

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

/**
 * userName and userPhone are only sent with the request; they are not shown or edited here.
 */
@Composable
fun UpgradeScreen(
    userName: String,
    userPhone: String,
    navController: NavController,
    onBackClick: () -> Unit
) {
    val context = LocalContext.current

    var broadbandList by remember { mutableStateOf<List<ItemPaketHFZ>>(emptyList()) }
    // Kept as two lists so the sections below stay in broadband-then-dedicated order. Both stay
    // empty until the fetch callback replaces them.
    var dedicatedList by remember { mutableStateOf<List<ItemPaketHFZ>>(emptyList()) }

    // Paket yang dipilih (nama, kecepatan, harga); dialog terbuka selama tidak null
    var paketDipilih by remember { mutableStateOf<String?>(null) }
    // Cleared on every package pick, so an ID typed for an earlier choice is not carried over.
    var idPelanggan by remember { mutableStateOf("") }
    // Local validation text shown only inside the dialog; server answers go to pesanHasil instead.
    var pesanDialog by remember { mutableStateOf("") }
    // True between sending and the callback. It disables the confirm button and changes its label.
    var isSending by remember { mutableStateOf(false) }

    // Pesan dari server setelah pengajuan upgrade dikirim
    var pesanHasil by remember { mutableStateOf("") }
    var isSuccess by remember { mutableStateOf(false) }

    // Muat daftar paket sekali saat layar tampil
    LaunchedEffect(Unit) {
        fetchPaketDataFromFlask { fetchedBroadband, fetchedDedicated ->
            broadbandList = fetchedBroadband
            dedicatedList = fetchedDedicated
        }
    }

    Scaffold(
        topBar = { BackTopBar("Upgrade Paket", onBackClick) }
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding).background(Color(0xFFF8FAFC))) {
            // Hasil pengajuan di atas daftar agar terlihat tanpa menggulir
            if (pesanHasil.isNotEmpty()) {
                // Stays until the next result replaces it; picking another package does not clear
                // it.
                Text(text = pesanHasil, color = if (isSuccess) greenAccent else StatusRedColor, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 12.dp))
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                item {
                    Column {
                        Text(text = "Tingkatkan Kecepatan Internetmu! 🚀", color = textDark, fontSize = 18.sp, fontWeight = FontWeight.Black)
                        Text(text = "Pilih paket baru, tim kami akan memproses upgrade-mu.", color = textMuted, fontSize = 12.sp)
                    }
                }

                // Broadband dulu, lalu dedicated
                val onPilihPaket: (String) -> Unit = { paketText ->
                    paketDipilih = paketText
                    idPelanggan = ""
                    pesanDialog = ""
                }
                // Both lists share onPilihPaket, so a pick from either one opens the same dialog
                // with a cleared ID and a cleared message.
                PaketItemContent(broadbandList, onPilihPaket, context)
                PaketItemContent(dedicatedList, onPilihPaket, context)
            }
        }
    }

    // 📝 Dialog konfirmasi: minta ID Pelanggan sebelum mengirim pengajuan
    val paketText = paketDipilih
    // paketText is a local non-null copy, so the dialog lambdas keep a String even after
    // paketDipilih is set back to null.
    if (paketText != null) {
        AlertDialog(
            onDismissRequest = { paketDipilih = null },
            title = { Text("Konfirmasi Upgrade", fontSize = 16.sp, fontWeight = FontWeight.Bold) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(text = paketText, color = textDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    OutlinedTextField(
                        value = idPelanggan,
                        onValueChange = { idPelanggan = it },
                        label = { Text("ID Pelanggan") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    if (pesanDialog.isNotEmpty()) {
                        Text(text = pesanDialog, color = StatusRedColor, fontSize = 12.sp)
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        // ID kosong tidak dikirim ke server
                        if (idPelanggan.isBlank()) {
                            // An ID of only spaces is also blank, so this message appears and
                            // nothing is sent.
                            pesanDialog = "ID Pelanggan wajib diisi"
                        } else {
                            isSending = true
                            // The arguments go in this order: name, ID, package text, then phone.
                            // The package text is the label string the list passed to
                            // onPilihPaket.
                            submitUpgradeToFlask(userName, idPelanggan, paketText, userPhone) { success, message ->
                                isSending = false
                                isSuccess = success
                                pesanHasil = message
                                // Closes the dialog on both success and failure. idPelanggan keeps
                                // its value until the next pick clears it.
                                paketDipilih = null
                            }
                        }
                    },
                    enabled = !isSending,
                    colors = ButtonDefaults.buttonColors(containerColor = cyanPrimary)
                ) {
                    Text(if (isSending) "Mengirim..." else "Ajukan Upgrade", color = Color.White, fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(onClick = { paketDipilih = null }) {
                    Text("Batal", color = textMuted)
                }
            }
        )
    }
}
