/*
 * Lets a customer file an outage ticket and then follow it until it is closed. The ticket id
 * stored in SharedPreferences decides which half of GangguanScreen is shown. With no id, a form
 * sends a report through kirimTiketGangguanFromFlask. With an id, the screen polls
 * cekStatusTiketFromFlask every five seconds and shows the status, technician, basecamp and
 * address. The three network functions only build OkHttp requests and enqueue them; reply handling
 * happens in the callback objects passed in. Closing a ticket through selesaikanTiketFromFlask
 * clears the stored id, which switches back to the form and stops the polling.
 */
package com.example.hfznetworkapp

import android.content.Context
import android.content.Intent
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

// Link WhatsApp CS untuk laporan gangguan
private const val CS_WHATSAPP_GANGGUAN = "https://api.whatsapp.com/send?phone=628000000000&text=Halo%20CS%20Contoh%20Jaringan,%20saya%20mau%20lapor%20gangguan%20internet"

/**
 * userPhone is sent as the X-User-HP header on every request made here. navController is used only
 * to open the route map.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GangguanScreen(
    userPhone: String,
    navController: NavController,
    onBackClick: () -> Unit
) {
    val context = LocalContext.current
    // Tiket aktif disimpan di file yang sama dengan yang ditulis TiketSubmitCallback; -1 berarti tidak ada tiket
    val prefs = remember { context.getSharedPreferences("HFZ_TIKET", Context.MODE_PRIVATE) }

    // These fields are MutableState holders rather than by-delegates because the holders
    // themselves are passed to TiketSubmitCallback and TiketStatusCallback. Nothing in this screen
    // clears isSubmitting. statusTiket starts as "-" and the technician and address texts start
    // empty, which is what the ticket card shows before the first status reply.
    val isSubmitting = remember { mutableStateOf(false) }
    // The stored id is read once, when the screen is first composed. After that, the screen sees
    // changes only through this state.
    val tiketIdAktif = remember { mutableStateOf(prefs.getInt("KEY_TIKET_AKTIF", -1)) }
    val statusTiket = remember { mutableStateOf("-") }
    val namaTeknisiAktif = remember { mutableStateOf("") }
    val fotoTeknisiUrl = remember { mutableStateOf("") }
    val hpTeknisiAktif = remember { mutableStateOf("") }
    val basecampNama = remember { mutableStateOf("") }
    val basecampAlamat = remember { mutableStateOf("") }
    val alamatPelangganServer = remember { mutableStateOf("") }

    // The form text is kept in memory only and is cleared after a ticket is closed successfully.
    var ringkasan by remember { mutableStateOf("") }
    var detail by remember { mutableStateOf("") }
    // Pesan hasil aksi yang ditampilkan di layar
    var pesan by remember { mutableStateOf("") }

    // Recomputed on every recomposition. It picks the card to show and enables the share button.
    val adaTiketAktif = tiketIdAktif.value != -1

    // Polling status tiket selama tiket aktif tampil; berhenti sendiri saat layar ditutup
    LaunchedEffect(tiketIdAktif.value) {
        // When tiketIdAktif changes, the running loop is cancelled and a new one starts for the
        // new id. At -1 the effect ends at once, so nothing is polled.
        if (tiketIdAktif.value != -1) {
            while (true) {
                // Each round builds a new callback bound to the same holders and does not wait for
                // the reply, so a reply slower than five seconds can overlap the next request.
                cekStatusTiketFromFlask(
                    noHp = userPhone,
                    tiketId = tiketIdAktif.value,
                    callback = TiketStatusCallback(statusTiket, namaTeknisiAktif, fotoTeknisiUrl, hpTeknisiAktif, basecampNama, basecampAlamat, alamatPelangganServer)
                )
                // delay is where cancellation takes effect: when the key changes or the screen
                // leaves composition, the loop stops here.
                delay(5000)
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Lapor Gangguan", color = textDark, fontSize = 16.sp, fontWeight = FontWeight.Black) },
                navigationIcon = {
                    IconButton(onClick = onBackClick, content = ComposableSingletons.arrowBackIcon)
                },
                actions = {
                    IconButton(
                        onClick = {
                            val intent = Intent(Intent.ACTION_SEND).apply {
                                type = "text/plain"
                                // Example: ticket 12 with status Proses shares the text "Tiket
                                // Gangguan #12" followed by a line reading "Status: Proses", with
                                // whatever status the last poll wrote.
                                putExtra(Intent.EXTRA_TEXT, "Tiket Gangguan #${tiketIdAktif.value}\nStatus: ${statusTiket.value}")
                            }
                            context.startActivity(intent)
                        },
                        enabled = adaTiketAktif,
                        content = ComposableSingletons.shareIcon
                    )
                    IconButton(
                        onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(CS_WHATSAPP_GANGGUAN))) },
                        content = ComposableSingletons.helpIcon
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
            )
        }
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
            // One line serves both the validation warning and the message returned when a ticket
            // is closed, and both are drawn in the same colour.
            if (pesan.isNotEmpty()) {
                Text(pesan, color = StatusRedColor, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }

            // Exactly one of the two cards is shown, chosen only by whether an id is stored.
            if (!adaTiketAktif) {
                // --- FORM LAPOR GANGGUAN ---
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
                    border = BorderStroke(1.dp, Color(0xFFE2E8F0))
                ) {
                    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text("Buat Tiket Gangguan", color = textDark, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
                        Text("Ceritakan kendala internet Anda, teknisi kami akan segera ditugaskan.", color = textMuted, fontSize = 12.sp)
                        OutlinedTextField(
                            value = ringkasan,
                            onValueChange = { ringkasan = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = ComposableSingletons.ringkasanKendalaText,
                            singleLine = true,
                            colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = cyanPrimary)
                        )
                        OutlinedTextField(
                            value = detail,
                            onValueChange = { detail = it },
                            modifier = Modifier.fillMaxWidth().height(120.dp),
                            label = ComposableSingletons.detailKeluhanText,
                            colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = cyanPrimary)
                        )
                        // Both fields must be non-blank: for example, a summary made only of
                        // spaces fails isBlank and sets the warning without sending anything.
                        // isSubmitting is raised before the call, so the button stays disabled
                        // while the request is out.
                        Button(
                            onClick = {
                                if (ringkasan.isBlank() || detail.isBlank()) {
                                    pesan = "Ringkasan kendala dan detail keluhan wajib diisi."
                                } else {
                                    pesan = ""
                                    isSubmitting.value = true
                                    // The summary field is sent under the JSON name keluhan and
                                    // the long text under detail.
                                    kirimTiketGangguanFromFlask(
                                        noHp = userPhone,
                                        keluhan = ringkasan,
                                        detail = detail,
                                        callback = TiketSubmitCallback(context, isSubmitting, prefs, tiketIdAktif, statusTiket)
                                    )
                                }
                            },
                            enabled = !isSubmitting.value,
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = cyanPrimary)
                        ) {
                            Text("Kirim Laporan Gangguan", color = Color.White, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            } else {
                // --- TIKET AKTIF & PELACAKAN TEKNISI ---
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
                    border = BorderStroke(1.dp, Color(0xFFE2E8F0))
                ) {
                    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // The ticket number and status come from the same state the share button
                        // reads.
                        Text("Tiket Gangguan #${tiketIdAktif.value}", color = textDark, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
                        Text("Status: ${statusTiket.value}", color = orangeAccent, fontSize = 14.sp, fontWeight = FontWeight.Black)

                        Spacer(modifier = Modifier.height(4.dp))
                        Text("TEKNISI BERTUGAS", color = cyanPrimary, fontSize = 10.sp, fontWeight = FontWeight.Black)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The URL is empty until a status reply fills it, so only the grey
                            // circular background shows at first.
                            AsyncImage(
                                model = fotoTeknisiUrl.value,
                                contentDescription = "Foto Teknisi",
                                modifier = Modifier.size(48.dp).clip(CircleShape).background(Color(0xFFE2E8F0)),
                                contentScale = ContentScale.Crop
                            )
                            Spacer(modifier = Modifier.width(12.dp))
                            // An empty technician name shows Menunggu teknisi instead, for example
                            // before any technician is assigned.
                            Text(namaTeknisiAktif.value.ifEmpty { "Menunggu teknisi" }, modifier = Modifier.weight(1f), color = textDark, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            // Chat WhatsApp dan telepon ke nomor teknisi
                            IconButton(
                                onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=${hpTeknisiAktif.value}"))) },
                                modifier = Modifier.size(36.dp).clip(CircleShape).background(Color(0xFFE2E8F0)),
                                content = ComposableSingletons.chatIcon
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            // ACTION_DIAL with a tel: URI only opens the dialer with the number
                            // filled in; no call is placed.
                            IconButton(
                                onClick = { context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${hpTeknisiAktif.value}"))) },
                                modifier = Modifier.size(36.dp).clip(CircleShape).background(greenAccent),
                                content = ComposableSingletons.phoneIcon
                            )
                        }

                        Spacer(modifier = Modifier.height(4.dp))
                        Text("BASECAMP", color = cyanPrimary, fontSize = 10.sp, fontWeight = FontWeight.Black)
                        // The basecamp and address texts stay empty until a status reply writes
                        // them.
                        Text(basecampNama.value, color = textDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        Text(basecampAlamat.value, color = textMuted, fontSize = 12.sp)

                        Text("ALAMAT ANDA", color = cyanPrimary, fontSize = 10.sp, fontWeight = FontWeight.Black)
                        Text(alamatPelangganServer.value, color = textDark, fontSize = 13.sp)

                        // Rute dari basecamp ke rumah pelanggan dibuka di WebView peta
                        Button(
                            onClick = {
                                val ruteUrl = "https://www.google.com/maps/dir/?api=1&origin=${Uri.encode(basecampAlamat.value)}&destination=${Uri.encode(alamatPelangganServer.value)}&travelmode=driving"
                                navController.navigate("maps_webview_screen?url=" + Uri.encode(ruteUrl))
                            },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = blueAccent)
                        ) {
                            // The click above Uri-encodes both addresses into the maps URL. It
                            // then encodes the whole URL again, so its ? and & travel inside the
                            // url argument of maps_webview_screen instead of splitting the route.
                            // For example, an address "Jl. A 1" becomes "Jl.%20A%201" inside the
                            // link.
                            Text("Lihat Rute Teknisi", color = Color.White, fontWeight = FontWeight.Bold)
                        }
                    }
                }

                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    OutlinedButton(
                        onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(CS_WHATSAPP_GANGGUAN))) },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(10.dp),
                        border = BorderStroke(1.5.dp, StatusRedColor),
                        content = ComposableSingletons.hubungiCsText
                    )
                    // pesan takes the returned message whether or not the request succeeded, so
                    // the result text always appears above the card.
                    Button(
                        onClick = {
                            selesaikanTiketFromFlask(userPhone, tiketIdAktif.value) { sukses, message ->
                                pesan = message
                                // On success the stored id is removed and the state is set to -1.
                                // This hides the ticket card, shows an empty form and ends the
                                // polling through the LaunchedEffect key. On failure the ticket
                                // stays as it is.
                                if (sukses) {
                                    // Removing the key as well as resetting the state means the
                                    // screen opens with -1 next time too.
                                    prefs.edit().remove("KEY_TIKET_AKTIF").apply()
                                    tiketIdAktif.value = -1
                                    ringkasan = ""
                                    detail = ""
                                }
                            }
                        },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = greenAccent),
                        content = ComposableSingletons.selesaikanTiketText
                    )
                }
            }
        }
    }
}

// =========================================================================
// KIRIM TIKET GANGGUAN (FORM)
// =========================================================================
fun kirimTiketGangguanFromFlask(noHp: String, keluhan: String, detail: String, callback: Callback) {
    // The body carries only the two texts; the customer is identified by the phone header.
    val payloadObj = JSONObject().apply {
        put("keluhan", keluhan)
        put("detail", detail)
    }

    // The JSON string is encoded with the charset named in the media type.
    val mediaType = "application/json; charset=utf-8".toMediaType()
    val body = payloadObj.toString().toRequestBody(mediaType)

    val request = Request.Builder()
        .url("https://api.isp-portal.example/app/buat-tiket-gangguan")
        .addHeader("X-User-HP", noHp)
        .post(body)
        .build()

    // enqueue returns at once. The given Callback runs on an OkHttp worker thread, so any UI state
    // change must be moved to the main thread there.
    ApiClient.client.newCall(request).enqueue(callback)
}

// =========================================================================
// CEK STATUS TIKET GANGGUAN
// =========================================================================
fun cekStatusTiketFromFlask(noHp: String, tiketId: Int, callback: Callback) {
    // The Int id goes straight into the query string, which needs no encoding for a number.
    val request = Request.Builder()
        .url("https://api.isp-portal.example/app/api/tiket/status?id=$tiketId")
        .addHeader("X-User-HP", noHp)
        .get()
        .build()

    // A reply is passed to the TiketStatusCallback built by the polling loop, one callback per
    // request.
    ApiClient.client.newCall(request).enqueue(callback)
}

// =========================================================================
// SELESAIKAN TIKET GANGGUAN
// =========================================================================
fun selesaikanTiketFromFlask(
    noHp: String,
    tiketId: Int,
    onResult: (Boolean, String) -> Unit
) {
    // The ticket id is sent as a JSON number in the body, with the phone number in the header.
    val payloadObj = JSONObject().apply {
        put("tiket_id", tiketId)
    }

    val mediaType = "application/json; charset=utf-8".toMediaType()
    val body = payloadObj.toString().toRequestBody(mediaType)

    val request = Request.Builder()
        .url("https://api.isp-portal.example/app/api/tiket/selesai")
        .addHeader("X-User-HP", noHp)
        .post(body)
        .build()

    // successMessageCallback gets a fallback text together with onResult. How the reply is read,
    // and which thread onResult runs on, are decided there.
    ApiClient.client.newCall(request).enqueue(successMessageCallback("Terjadi kesalahan", onResult))
}
