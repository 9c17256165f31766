package com.example.hfznetworkapp

import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    onBackClick: () -> Unit,
    onPaketClick: () -> Unit,
    onDaftarClick: () -> Unit,
    onAiClick: () -> Unit,
    onTermsClick: () -> Unit,
    onPrivacyClick: () -> Unit
) {
    val context = LocalContext.current
    var navTab by remember { mutableStateOf("Masuk") }

    var noHp by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }
    // Pesan untuk pengguna (field kosong atau jawaban server), tampil di bawah form
    var pesan by remember { mutableStateOf("") }

    Scaffold(
        topBar = { BackTopBar("Login Pelanggan", onBackClick) },
        bottomBar = {
            GuestBottomNavigation(
                selectedTab = navTab,
                onTabSelected = { tab ->
                    navTab = tab
                    when (tab) {
                        "Beranda" -> onBackClick()
                        "Paket" -> onPaketClick()
                        "Daftar" -> onDaftarClick()
                        "HFZ // AI" -> onAiClick()
                        "Masuk" -> {} // sudah di sini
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
                Text(text = "Selamat Datang Kembali 👋", color = textDark, fontSize = 18.sp, fontWeight = FontWeight.Black)
                Text(
                    text = "Masuk dengan nomor HP yang terdaftar untuk cek tagihan dan layanan kamu.",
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
                        value = noHp,
                        onValueChange = { noHp = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Nomor HP") },
                        leadingIcon = { Icon(Icons.Default.Phone, contentDescription = null, tint = cyanPrimary) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        shape = RoundedCornerShape(12.dp),
                        colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = cyanPrimary)
                    )

                    OutlinedTextField(
                        value = password,
                        onValueChange = { password = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Password") },
                        leadingIcon = { Icon(Icons.Default.Lock, contentDescription = null, tint = cyanPrimary) },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        shape = RoundedCornerShape(12.dp),
                        colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = cyanPrimary)
                    )

                    Button(
                        onClick = {
                            // Field kosong: tidak ada request yang dikirim
                            if (noHp.isBlank() || password.isBlank()) {
                                pesan = "Nomor HP dan password wajib diisi"
                                return@Button
                            }
                            isLoading = true
                            pesan = ""
                            loginToFlask(noHp, password) { success, token, nama, message ->
                                isLoading = false
                                if (success) {
                                    SessionManager(context).saveSession(token, noHp, nama)
                                    onLoginSuccess()
                                } else {
                                    pesan = message
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth().height(50.dp),
                        enabled = !isLoading,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = cyanPrimary)
                    ) {
                        Text(if (isLoading) "Memproses..." else "Masuk Sekarang", fontWeight = FontWeight.Bold)
                    }

                    if (pesan.isNotEmpty()) {
                        Text(text = pesan, color = StatusRedColor, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                    }
                }
            }

            // Tautan syarat & ketentuan dan kebijakan privasi
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                TextButton(onClick = onTermsClick) {
                    Text("Syarat & Ketentuan", color = cyanPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
                Text("•", color = textMuted, fontSize = 12.sp)
                TextButton(onClick = onPrivacyClick) {
                    Text("Kebijakan Privasi", color = cyanPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

// =========================================================================
// LOGIN PELANGGAN KE FLASK
// =========================================================================
fun loginToFlask(
    noHp: String,
    password: String,
    onResult: (success: Boolean, token: String, nama: String, message: String) -> Unit
) {
    val payloadObj = JSONObject().apply {
        put("no_hp", noHp)
        put("password", password)
    }

    val mediaType = "application/json; charset=utf-8".toMediaType()
    val body = payloadObj.toString().toRequestBody(mediaType)

    val request = Request.Builder()
        .url("https://api.isp-portal.example/app/api/login")
        .post(body)
        .build()

    ApiClient.client.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Handler(Looper.getMainLooper()).post {
                onResult(false, "", "", "Gagal terhubung ke server: ${e.message}")
            }
        }

        override fun onResponse(call: Call, response: Response) {
            val bodyString = try { response.body?.string() ?: "" } catch (e: IOException) { return onFailure(call, e) }
            Handler(Looper.getMainLooper()).post {
                try {
                    val json = JSONObject(bodyString)
                    // Salah password dijawab HTTP 401 dengan status "error" dan pesannya
                    if (response.isSuccessful && json.optString("status") == "success") {
                        onResult(true, json.optString("token"), json.optString("nama"), "")
                    } else {
                        onResult(false, "", "", json.optString("message", "Login gagal"))
                    }
                } catch (e: Exception) {
                    onResult(false, "", "", "Response invalid dari server")
                }
            }
        }
    })
}
