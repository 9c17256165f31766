/*
 * Shows the customer's current bill and payment history. On first composition TagihanScreen reads
 * the session token and starts two fetches keyed by userPhone. Each result lands in its own
 * nullable state, so the bill card and the history list fill in separately and in either order. A
 * null bill shows a loading line, and a bill with pelangganKetemu false shows a not-found line. An
 * unpaid bill with a payment link offers a button that opens the payment_webview route with the
 * link URL-encoded. TagihanInfoRow lays out one label and value pair.
 */
package com.example.hfznetworkapp

import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
 * userPhone chooses whose bill and history are fetched; navController is used only for the payment
 * route.
 */
@Composable
fun TagihanScreen(
    userPhone: String,
    navController: NavController,
    onBackClick: () -> Unit
) {
    val context = LocalContext.current
    // remember keeps one SessionManager for this composition instead of building a new one on
    // every recomposition.
    val sessionManager = remember { SessionManager(context) }

    // null selama data tagihan / riwayat belum datang
    var tagihan by remember { mutableStateOf<TagihanModel?>(null) }
    // null means not loaded yet; an empty list means loaded with no entries, which shows its own
    // message.
    var riwayatList by remember { mutableStateOf<List<RiwayatItemModel>?>(null) }

    // Ambil tagihan dan riwayat pembayaran dengan token sesi
    LaunchedEffect(Unit) {
        // Read once inside the effect, so both fetches get the token present when the screen first
        // composes.
        val token = sessionManager.getToken()
        fetchTagihanFromFlask(userPhone, token) { hasil -> tagihan = hasil }
        // Each callback writes only its own state, so the two results can arrive in either order
        // without affecting each other.
        fetchRiwayatFromFlask(userPhone, token) { hasil -> riwayatList = hasil }
    }

    Scaffold(
        topBar = { BackTopBar("Tagihan Saya", onBackClick) }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(Color(0xFFF8FAFC))
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // 🧾 Kartu tagihan bulan ini
            val dataTagihan = tagihan
            // dataTagihan is a local copy because tagihan is a delegated property and cannot be
            // smart-cast after the null check.
            if (dataTagihan == null) {
                Text(text = "Memuat data tagihan...", color = textMuted, fontSize = 12.sp)
            } else if (dataTagihan.pelangganKetemu) {
                // Only the exact text LUNAS counts as paid. Any other status, including "Lunas" in
                // a different case, is drawn red and can offer the pay button.
                val lunas = dataTagihan.statusTagihan == "LUNAS"
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
                    border = BorderStroke(1.dp, Color(0xFFE2E8F0))
                ) {
                    Column(modifier = Modifier.padding(20.dp)) {
                        Text(text = dataTagihan.namaKlien, color = textDark, fontSize = 17.sp, fontWeight = FontWeight.Black)
                        Text(text = "ID Pelanggan: ${dataTagihan.idKlien}", color = textMuted, fontSize = 12.sp)
                        Spacer(modifier = Modifier.height(14.dp))
                        TagihanInfoRow(label = "Status Tagihan", value = dataTagihan.statusTagihan, valueColor = if (lunas) greenAccent else StatusRedColor)
                        TagihanInfoRow(label = "Jatuh Tempo", value = dataTagihan.tglJtFormatted, valueColor = textDark)

                        // Tombol bayar hanya untuk tagihan yang belum lunas dan punya link bayar
                        if (!lunas && dataTagihan.urlBayar.isNotEmpty()) {
                            Spacer(modifier = Modifier.height(14.dp))
                            // Uri.encode escapes the link's slashes, colon and query characters so
                            // the whole URL fits in one route segment; for example "/" becomes
                            // "%2F".
                            Button(
                                onClick = { navController.navigate("payment_webview/" + Uri.encode(dataTagihan.urlBayar)) },
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = cyanPrimary)
                            ) {
                                Text("Bayar Sekarang", color = Color.White, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            } else {
                // Reached when a bill object arrived but its pelangganKetemu flag is false.
                Text(text = "Data tagihan untuk nomor ini tidak ditemukan", color = StatusRedColor, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }

            // 📜 Riwayat pembayaran
            Text(text = "Riwayat Pembayaran", color = textDark, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
            val dataRiwayat = riwayatList
            if (dataRiwayat != null && dataRiwayat.isEmpty()) {
                Text(text = "Belum ada riwayat pembayaran", color = textMuted, fontSize = 12.sp)
            }
            // ?.forEach draws nothing while the list is null, so only the heading shows before
            // loading. Entries are drawn in a plain loop inside the scrolling Column, so every
            // entry is composed at once.
            dataRiwayat?.forEach { item ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    border = BorderStroke(1.dp, Color(0xFFE2E8F0))
                ) {
                    Column(modifier = Modifier.padding(14.dp)) {
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            Text(text = item.nomorInvoice, color = textDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            Text(text = item.status, color = greenAccent, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        }
                        // Amount, method and date are shown exactly as the model holds them;
                        // nothing is formatted here.
                        Text(text = item.jumlahBayar, color = cyanPrimary, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
                        Text(text = "${item.metodeBayar} · ${item.tanggalBayar}", color = textMuted, fontSize = 11.sp)
                    }
                }
            }
        }
    }
}

/**
 * SpaceBetween pushes the value to the right edge. valueColor lets the caller flag a value, such
 * as red for an unpaid status.
 */
@Composable
fun TagihanInfoRow(label: String, value: String, valueColor: Color) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(text = label, color = textMuted, fontSize = 12.sp)
        Text(text = value, color = valueColor, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}
