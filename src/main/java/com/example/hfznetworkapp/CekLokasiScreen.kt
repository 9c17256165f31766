/*
 * Shows a coverage check screen: on first composition it requests coverage data over HTTP, parses
 * it on the main looper and stores two maps that feed two dependent dropdowns. The first map turns
 * a kecamatan key into its label, and the second turns the same key into its list of kelurahan
 * items. Choosing a kecamatan clears the kelurahan choice, and the kelurahan dropdown is enabled
 * only when the chosen key has items. Pressing the button starts a 2-second delayed check on a
 * main-looper handler. The check then either passes the chosen labels to the caller or opens a
 * dialog that can start an external chat link.
 */
package com.example.hfznetworkapp

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.LocationOff
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Radar
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.LaunchedEffect
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * onBackClick is wired only to the top bar's back icon. onTercoverSuccess receives the display
 * label of the kecamatan and the kelurahan text, not the map key or the item's value.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CekLokasiScreen(
    onBackClick: () -> Unit = {},
    onTercoverSuccess: (currentKecamatan: String, currentKelurahan: String) -> Unit = { _, _ -> }
) {
    // Captured here because the dialog's confirm button needs a Context to start the view intent,
    // and composition locals cannot be read inside the click lambda.
    val context = LocalContext.current

    // Fetch dinamis JSON
    var kecamatanLabelsMap by remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Keyed by the same kecamatan keys as kecamatanLabelsMap. Both maps start empty, so both
    // dropdowns show no items until fetchCoverageData calls onSuccess.
    var dataWilayahMap by remember { mutableStateOf<Map<String, List<KelurahanItem>>>(emptyMap()) }

    // Dropdown
    var kecamatanExpanded by remember { mutableStateOf(false) }
    // Holds the map key rather than the label; the text field and onTercoverSuccess look the label
    // up through kecamatanLabelsMap.
    var selectedKecamatan by remember { mutableStateOf<String>("") }

    var kelurahanExpanded by remember { mutableStateOf(false) }
    // A null value means nothing is chosen; the button stays disabled and the delayed check is
    // never posted.
    var selectedKelurahan by remember { mutableStateOf<KelurahanItem?>(null) }

    // Loading & dialog
    var isLoading by remember { mutableStateOf(false) }
    // Set only by the delayed check when the chosen item is not covered; every dialog button and
    // an outside dismiss set it back to false.
    var showDialog by remember { mutableStateOf(false) }
    // Cek tertunda dibatalkan saat layar ditinggalkan
    val handler = remember { Handler(Looper.getMainLooper()) }
    // onDispose removes every pending callback and message on this handler. A check still waiting
    // out its 2 seconds when the screen leaves composition therefore never runs, and never calls
    // onTercoverSuccess or writes state.
    DisposableEffect(Unit) { onDispose { handler.removeCallbacksAndMessages(null) } }

    // The Unit key runs this once each time the screen enters composition. fetchCoverageData only
    // enqueues the call and returns, and onSuccess later arrives on the main looper. If the
    // request or parse fails, the maps stay empty and nothing retries.
    LaunchedEffect(Unit) {
        fetchCoverageData(
            onSuccess = { kLabels, dWilayah ->
                kecamatanLabelsMap = kLabels
                dataWilayahMap = dWilayah
            }
        )
    }

    // The top bar holds the title row and back button; innerPadding keeps the content below it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Default.Radar,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = cyanPrimary
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Admin Pelayanan", color = textDark, fontSize = 16.sp, fontWeight = FontWeight.Black)
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = Color.Black)
                    }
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
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // One card holds the whole form, in order: the kecamatan dropdown, the kelurahan
            // dropdown, then the check button.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
                border = BorderStroke(1.dp, Color(0xFFE2E8F0))
            ) {
                Column(modifier = Modifier.padding(20.dp)) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Default.LocationOn,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = cyanPrimary
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = "Cek Lokasi Kamu di Sini",
                            color = textDark,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Black
                        )
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // DROPDOWN KECAMATAN
                    ExposedDropdownMenuBox(
                        expanded = kecamatanExpanded,
                        onExpandedChange = { kecamatanExpanded = !kecamatanExpanded }
                    ) {
                        // Read-only, so it only shows the label for the selected key; the lookup
                        // yields "" when the key has no label.
                        OutlinedTextField(
                            value = kecamatanLabelsMap[selectedKecamatan] ?: "",
                            onValueChange = {},
                            modifier = Modifier
                                .menuAnchor()
                                .fillMaxWidth(),
                            readOnly = true,
                            label = { Text("Pilih Kecamatan") },
                            placeholder = { Text("Pilih Kecamatan") },
                            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = kecamatanExpanded) },
                            shape = RoundedCornerShape(12.dp),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedBorderColor = cyanPrimary
                            )
                        )

                        // Items come from the labels map, so the menu is empty until the fetch
                        // succeeds.
                        ExposedDropdownMenu(
                            expanded = kecamatanExpanded,
                            onDismissRequest = { kecamatanExpanded = false }
                        ) {
                            // Items appear in the map's iteration order; mutableMapOf keeps
                            // insertion order, which follows the JSON keys iterator. Picking a
                            // kecamatan clears selectedKelurahan so that an item from the previous
                            // kecamatan cannot stay selected under the new one.
                            kecamatanLabelsMap.forEach { (value, label) ->
                                DropdownMenuItem(
                                    text = { Text(text = label, fontSize = 13.sp) },
                                    onClick = {
                                        selectedKecamatan = value
                                        selectedKelurahan = null
                                        kecamatanExpanded = false
                                    }
                                )
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(12.dp))

                    // DROPDOWN KELURAHAN
                    val kelurahanList = dataWilayahMap[selectedKecamatan] ?: emptyList()
                    // Recomputed on every recomposition. Before the data arrives, or for a key
                    // with no list, the list is empty and the field is disabled.
                    val kelurahanEnabled = kelurahanList.isNotEmpty()

                    // Gating expanded and the toggle on kelurahanEnabled stops the menu anchor
                    // from opening while the list is empty.
                    ExposedDropdownMenuBox(
                        expanded = kelurahanExpanded && kelurahanEnabled,
                        onExpandedChange = {
                            if (kelurahanEnabled) kelurahanExpanded = !kelurahanExpanded
                        }
                    ) {
                        // Shows the chosen item's text, or "" after a kecamatan change has cleared
                        // the selection.
                        OutlinedTextField(
                            value = selectedKelurahan?.text ?: "",
                            onValueChange = {},
                            modifier = Modifier
                                .menuAnchor()
                                .fillMaxWidth(),
                            enabled = kelurahanEnabled,
                            readOnly = true,
                            label = { Text("Pilih Kelurahan/Desa") },
                            placeholder = { Text("Pilih Kelurahan") },
                            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = kelurahanExpanded) },
                            shape = RoundedCornerShape(12.dp),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedBorderColor = cyanPrimary
                            )
                        )

                        ExposedDropdownMenu(
                            expanded = kelurahanExpanded,
                            onDismissRequest = { kelurahanExpanded = false }
                        ) {
                            // Each item is kept whole in selectedKelurahan; its value decides the
                            // result of the check, and its text is passed to the caller.
                            kelurahanList.forEach { item ->
                                DropdownMenuItem(
                                    text = { Text(text = item.text, fontSize = 13.sp) },
                                    onClick = {
                                        selectedKelurahan = item
                                        kelurahanExpanded = false
                                    }
                                )
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(20.dp))

                    // TOMBOL CEK LOKASI
                    Button(
                        onClick = {
                            if (selectedKelurahan != null) {
                                // Setting isLoading disables the button at once, so a second tap
                                // cannot post a second delayed check while one is pending.
                                isLoading = true
                                // The delayed check runs on the main looper, so the state writes
                                // inside it happen on the UI thread. The posted task is removed
                                // when the screen leaves composition within the 2 seconds.
                                handler.postDelayed({
                                    // The task reads selectedKelurahan when it runs, 2 seconds
                                    // later, not when it was clicked. The dropdowns stay usable
                                    // while loading, so the latest choice is the one that is
                                    // judged.
                                    isLoading = false
                                    // Only a value equal to "tercover" counts as covered. For
                                    // example, the item KelurahanItem("tercover", "Desa B") under
                                    // key k1 labelled "Label A" leads to onTercoverSuccess("Label
                                    // A", "Desa B"). Any other value opens the dialog.
                                    if (selectedKelurahan?.value == "tercover") {
                                        // Kirim kecamatan dan kelurahan terpilih ke pemanggil
                                        onTercoverSuccess(kecamatanLabelsMap[selectedKecamatan] ?: "", selectedKelurahan?.text ?: "")
                                    } else {
                                        // The dialog is drawn at the end of this composable,
                                        // outside the Scaffold, whenever this flag is true.
                                        showDialog = true
                                    }
                                }, 2000)
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp),
                        enabled = selectedKelurahan != null && !isLoading,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = cyanPrimary)
                    ) {
                        // The button content switches with isLoading, showing a spinner and
                        // searching text until the delayed task clears the flag.
                        if (isLoading) {
                            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White)
                            Spacer(modifier = Modifier.width(8.dp))
                            Text("MENCARI ASER COVERAGE...", fontWeight = FontWeight.Bold)
                        } else {
                            Icon(Icons.Default.Radar, contentDescription = null, tint = Color.White)
                            Spacer(modifier = Modifier.width(8.dp))
                            Text("CEK LOKASI SEKARANG", fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }

    // DIALOG JIKA BELUM TERCOVER
    if (showDialog) {
        // Confirming closes the dialog first and then starts an ACTION_VIEW intent for a prefilled
        // chat link. Dismissing, by button or by tapping outside, only closes it.
        AlertDialog(
            onDismissRequest = { showDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        showDialog = false
                        val url = "https://wa.me/6280000000000?text=Halo%20Admin,%20saya%20mau%20request%20perluasan%20jaringan%20NusaNet"
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = cyanPrimary)
                ) {
                    // Confirm label; the click above has already reset showDialog before the
                    // external activity starts.
                    Text("Oke, Lanjut via WhatsApp")
                }
            },
            dismissButton = {
                TextButton(onClick = { showDialog = false }) {
                    // Dismiss label; this button only clears showDialog.
                    Text("Nanti Saja")
                }
            },
            icon = {
                Icon(Icons.Default.LocationOff, contentDescription = null, tint = Color.Red, modifier = Modifier.size(48.dp))
            },
            title = {
                Text("Wilayah Belum Terjangkau", fontWeight = FontWeight.Bold, fontSize = 18.sp)
            },
            text = {
                Text("Yah, sinyal NusaNet belum sampai ke lokasimu saat ini.\n\nSebarkan link histori bandwidth internetmu supaya kami tahu.", fontSize = 14.sp, color = Color.Gray)
            },
            shape = RoundedCornerShape(16.dp),
            containerColor = Color.White
        )
    }
}

// Ambil label kecamatan dan data wilayah dari API coverage
fun fetchCoverageData(onSuccess: (Map<String, String>, Map<String, List<KelurahanItem>>) -> Unit) {
    // The request URL is built by appending the coverage-area path to this base.
    val baseUrl = "https://coverage.example/app/api"
    val request = Request.Builder()
        .url("$baseUrl/coverage-area")
        .get()
        .build()

    // enqueue runs the request off the main thread, and OkHttp delivers these callbacks on its own
    // background thread.
    ApiClient.client.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // A network failure is only printed. onSuccess is never called, so the screen keeps
            // its empty maps.
            e.printStackTrace()
        }

        override fun onResponse(call: Call, response: Response) {
            // The body is read here on the background thread because string() does blocking I/O. A
            // missing body becomes an empty string, which JSONObject rejects, so control lands in
            // the catch below.
            val resJson = response.body?.string() ?: ""
            // Parsing and onSuccess run on the main looper, so the state writes in
            // CekLokasiScreen's onSuccess lambda happen on the UI thread.
            Handler(Looper.getMainLooper()).post {
                try {
                    val json = JSONObject(resJson)
                    // Any status other than "success" ends silently without calling onSuccess.
                    if (json.optString("status") == "success") {
                        // Parsing Kecamatan Labels Map
                        val kecamatanLabelsJson = json.getJSONObject("kecamatan_labels")
                        // For example, a kecamatan_labels value of {"k1":"Label A"} gives labels
                        // {k1 → "Label A"}; each value must be a string-convertible entry, or
                        // getString throws.
                        val labels = mutableMapOf<String, String>()
                        val labelKeys = kecamatanLabelsJson.keys()
                        while (labelKeys.hasNext()) {
                            val key = labelKeys.next()
                            labels[key] = kecamatanLabelsJson.getString(key)
                        }

                        // Parsing Data Wilayah Map
                        val dataWilayahJson = json.getJSONObject("data_wilayah")
                        // Each key of data_wilayah must map to an array whose entries are objects
                        // with value and text fields. For example,
                        // {"k1":[{"value":"tercover","text":"Desa B"}]} gives {k1 →
                        // [KelurahanItem("tercover", "Desa B")]}.
                        val wilayah = mutableMapOf<String, List<KelurahanItem>>()
                        val wilayahKeys = dataWilayahJson.keys()
                        while (wilayahKeys.hasNext()) {
                            val key = wilayahKeys.next()
                            val arrayJson = dataWilayahJson.getJSONArray(key)
                            val list = mutableListOf<KelurahanItem>()
                            // A single malformed element throws out of both loops, so the whole
                            // result is dropped; no partial map ever reaches onSuccess.
                            for (i in 0 until arrayJson.length()) {
                                val obj = arrayJson.getJSONObject(i)
                                list.add(KelurahanItem(obj.getString("value"), obj.getString("text")))
                            }
                            wilayah[key] = list
                        }
                        // Called only after both maps are fully built. A data_wilayah key with no
                        // label still gets a map entry, but the kecamatan dropdown, which lists
                        // labels, never offers it.
                        onSuccess(labels, wilayah)
                    }
                } catch (e: Exception) {
                    // A parse error is only printed, leaving the screen's maps as they were before
                    // the call.
                    e.printStackTrace()
                }
            }
        }
    })
}
