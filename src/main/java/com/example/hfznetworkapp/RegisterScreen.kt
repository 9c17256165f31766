/*
 * Collects a new-installation request (name, phone, address and package) and posts it as JSON to
 * the register endpoint. RegisterScreen keeps each field in remembered state and fills the package
 * dropdown from fetchPaketDataFromFlask when it first appears. It checks that no field is blank
 * before calling registerToFlask. registerToFlask queues the call on ApiClient.client and returns
 * (success, message) through onResult. The screen then clears its loading flag and shows the
 * message under the button. On success it also shows a Toast and calls onSuccessRegister. The
 * bottom bar sends the other tabs to their navigation callbacks.
 */
package com.example.hfznetworkapp

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Back and the Beranda tab both call onBackClick. Paket, HFZ // AI, Masuk and the Metode Bayar
 * link each call their own callback. onSuccessRegister runs only after a successful submit.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegisterScreen(
    onMetodeBayarClick: () -> Unit,
    onSuccessRegister: () -> Unit,
    onBackClick: () -> Unit,
    onPaketClick: () -> Unit,
    onAiClick: () -> Unit,
    onLoginClick: () -> Unit
) {
    // Read here because the result callback needs a Context for the Toast, and LocalContext can
    // only be read during composition.
    val context = LocalContext.current
    // Starts on Daftar so the bottom bar highlights this screen; tapping Daftar again changes
    // nothing but this value.
    var navTab by remember { mutableStateOf("Daftar") }

    // The form fields are only remembered, so they survive recomposition but are lost if the
    // screen leaves the composition or the activity is recreated.
    var nama by remember { mutableStateOf("") }
    var noHp by remember { mutableStateOf("") }
    var alamat by remember { mutableStateOf("") }
    // Changes only when a dropdown item is picked, because its text field is read-only. It stays
    // blank until then, and a blank value blocks submit.
    var paket by remember { mutableStateOf("") }
    var paketExpanded by remember { mutableStateOf(false) }
    // Nama paket dari API paket (broadband lalu dedicated)
    var paketList by remember { mutableStateOf<List<String>>(emptyList()) }

    // True from just before the request until its callback. It disables the submit button and
    // swaps the button label.
    var isLoading by remember { mutableStateOf(false) }
    // Pesan untuk pengguna (field kosong atau jawaban server), tampil di bawah tombol
    var pesan by remember { mutableStateOf("") }
    // Picks the colour of pesan: green after a server success, red for the blank-field check and
    // for failures.
    var isSuccess by remember { mutableStateOf(false) }

    // Muat daftar paket sekali saat layar tampil
    LaunchedEffect(Unit) {
        // Broadband names come before dedicated names, and each callback replaces the whole list.
        // If the callback never fires, the list stays empty and the dropdown opens with no items.
        fetchPaketDataFromFlask { broadband, dedicated ->
            paketList = (broadband + dedicated).map { it.namaPaket }
        }
    }

    Scaffold(
        topBar = { BackTopBar("Daftar Pasang Baru", onBackClick) },
        bottomBar = {
            GuestBottomNavigation(
                selectedTab = navTab,
                onTabSelected = { tab ->
                    navTab = tab
                    when (tab) {
                        "Beranda" -> onBackClick()
                        "Paket" -> onPaketClick()
                        "Daftar" -> {} // sudah di sini
                        "HFZ // AI" -> onAiClick()
                        "Masuk" -> onLoginClick()
                    }
                }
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
            Column {
                Text(text = "Pasang Internet Sekarang 🚀", color = textDark, fontSize = 18.sp, fontWeight = FontWeight.Black)
                Text(
                    text = "Isi data di bawah, tim kami akan menghubungi kamu untuk jadwal pemasangan.",
                    color = textMuted, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp)
                )
            }

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
                border = BorderStroke(1.dp, Color(0xFFE2E8F0))
            ) {
                Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    OutlinedTextField(
                        value = nama,
                        onValueChange = { nama = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Nama Lengkap") },
                        leadingIcon = { Icon(Icons.Default.Person, contentDescription = null, tint = cyanPrimary) },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = cyanPrimary)
                    )

                    // KeyboardType.Phone only changes the on-screen keyboard. The value is never
                    // checked for digits; only the blank check runs before it is sent.
                    OutlinedTextField(
                        value = noHp,
                        onValueChange = { noHp = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Nomor HP / WhatsApp") },
                        leadingIcon = { Icon(Icons.Default.Phone, contentDescription = null, tint = cyanPrimary) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        shape = RoundedCornerShape(12.dp),
                        colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = cyanPrimary)
                    )

                    // Not singleLine, so the address can span several lines. JSONObject escapes
                    // any newlines when it builds the payload.
                    OutlinedTextField(
                        value = alamat,
                        onValueChange = { alamat = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Alamat Pemasangan") },
                        leadingIcon = { Icon(Icons.Default.Home, contentDescription = null, tint = cyanPrimary) },
                        shape = RoundedCornerShape(12.dp),
                        colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = cyanPrimary)
                    )

                    // DROPDOWN PAKET
                    ExposedDropdownMenuBox(
                        expanded = paketExpanded,
                        onExpandedChange = { paketExpanded = !paketExpanded }
                    ) {
                        // menuAnchor with PrimaryNotEditable makes a tap on the field open the
                        // menu. onValueChange does nothing because the value only changes through
                        // a menu item.
                        OutlinedTextField(
                            value = paket,
                            onValueChange = {},
                            modifier = Modifier
                                .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                                .fillMaxWidth(),
                            readOnly = true,
                            label = { Text("Pilih Paket") },
                            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = paketExpanded) },
                            shape = RoundedCornerShape(12.dp),
                            colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = cyanPrimary)
                        )

                        ExposedDropdownMenu(
                            expanded = paketExpanded,
                            onDismissRequest = { paketExpanded = false }
                        ) {
                            // Adds one item per fetched name; picking one sets paket and closes
                            // the menu. Duplicate names appear as separate items that set the same
                            // value.
                            paketList.forEach { namaPaket ->
                                DropdownMenuItem(
                                    text = { Text(text = namaPaket, fontSize = 13.sp) },
                                    onClick = {
                                        paket = namaPaket
                                        paketExpanded = false
                                    }
                                )
                            }
                        }
                    }

                    // The submit path validates, sets the loading flag, clears the old message,
                    // then sends. The result callback clears the loading flag on both success and
                    // failure.
                    Button(
                        onClick = {
                            // Field kosong: tidak ada request yang dikirim
                            if (nama.isBlank() || noHp.isBlank() || alamat.isBlank() || paket.isBlank()) {
                                // Reset so the validation message is drawn in red.
                                isSuccess = false
                                // isBlank treats whitespace-only input as empty, so a name of
                                // three spaces also stops here.
                                pesan = "Semua data wajib diisi"
                                // return@Button leaves only this onClick lambda, not
                                // RegisterScreen.
                                return@Button
                            }
                            isLoading = true
                            pesan = ""
                            registerToFlask(nama, noHp, alamat, paket) { success, message ->
                                isLoading = false
                                isSuccess = success
                                // The server's message is shown unchanged for both outcomes, so
                                // its wording is what the user reads under the button.
                                pesan = message
                                if (success) {
                                    // Toast tetap terlihat setelah layar berpindah ke beranda
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                                    // The form is not cleared first. If this callback does not
                                    // navigate away, the filled fields and the success message
                                    // stay on screen.
                                    onSuccessRegister()
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth().height(50.dp),
                        enabled = !isLoading,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = cyanPrimary)
                    ) {
                        Text(if (isLoading) "Mengirim..." else "Kirim Pendaftaran", fontWeight = FontWeight.Bold)
                    }

                    // Empty means there is nothing to show. pesan is cleared when a request starts
                    // and stays empty until the callback answers.
                    if (pesan.isNotEmpty()) {
                        Text(
                            text = pesan,
                            color = if (isSuccess) greenAccent else StatusRedColor,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }

            // Info cara pembayaran
            TextButton(onClick = onMetodeBayarClick, modifier = Modifier.fillMaxWidth()) {
                Text("Metode Bayar", color = cyanPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

// =========================================================================
// KIRIM PENDAFTARAN PASANG BARU KE FLASK
// =========================================================================
fun registerToFlask(
    nama: String,
    noHp: String,
    alamat: String,
    paket: String,
    onResult: (Boolean, String) -> Unit
) {
    // Each field is sent unchanged under its own key, with the phone under no_hp. Values are not
    // trimmed, so leading or trailing spaces reach the server.
    val payloadObj = JSONObject().apply {
        put("nama", nama)
        put("no_hp", noHp)
        put("alamat", alamat)
        put("paket", paket)
    }

    // Sets the Content-Type for the body. toRequestBody encodes the JSON text with the charset
    // named here, UTF-8.
    val mediaType = "application/json; charset=utf-8".toMediaType()
    val body = payloadObj.toString().toRequestBody(mediaType)

    val request = Request.Builder()
        .url("https://api.isp-portal.example/app/api/register")
        .post(body)
        .build()

    // enqueue returns at once and the call runs in the background, so registerToFlask returns
    // before any result. successMessageCallback turns the outcome into (success, message) for
    // onResult and is given "Pendaftaran gagal" as its failure text.
    ApiClient.client.newCall(request).enqueue(successMessageCallback("Pendaftaran gagal", onResult))
}
