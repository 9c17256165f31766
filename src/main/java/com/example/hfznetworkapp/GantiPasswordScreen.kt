package com.example.hfznetworkapp

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

@Composable
fun GantiPasswordScreen(
    userName: String,
    userPhone: String,
    navController: NavController,
    onBackClick: () -> Unit
) {
    var idPelanggan by remember { mutableStateOf("") }
    var passwordBaru by remember { mutableStateOf("") }
    var isSending by remember { mutableStateOf(false) }

    // Pesan hasil pengajuan (atau peringatan form kosong) yang tampil di bawah tombol
    var pesanHasil by remember { mutableStateOf("") }
    var isSuccess by remember { mutableStateOf(false) }

    Scaffold(
        topBar = { BackTopBar("Ganti Password WiFi", onBackClick) }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(Color(0xFFF8FAFC))
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
                border = BorderStroke(1.dp, Color(0xFFE2E8F0))
            ) {
                Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(imageVector = Icons.Default.Wifi, contentDescription = null, modifier = Modifier.size(24.dp), tint = cyanPrimary)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(text = "Ajukan Password WiFi Baru", color = textDark, fontSize = 16.sp, fontWeight = FontWeight.Black)
                    }
                    Text(text = "Teknisi kami akan mengganti password WiFi sesuai permintaanmu.", color = textMuted, fontSize = 12.sp)

                    OutlinedTextField(
                        value = idPelanggan,
                        onValueChange = { idPelanggan = it },
                        label = { Text("ID Pelanggan") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    OutlinedTextField(
                        value = passwordBaru,
                        onValueChange = { passwordBaru = it },
                        label = { Text("Password Baru") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )

                    Button(
                        onClick = {
                            // Form kosong tidak dikirim ke server
                            if (idPelanggan.isBlank() || passwordBaru.isBlank()) {
                                isSuccess = false
                                pesanHasil = "ID Pelanggan dan Password Baru wajib diisi"
                            } else {
                                isSending = true
                                submitGantiPasswordToFlask(userName, idPelanggan, userPhone, passwordBaru) { success, message ->
                                    isSending = false
                                    isSuccess = success
                                    pesanHasil = message
                                }
                            }
                        },
                        enabled = !isSending,
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = cyanPrimary)
                    ) {
                        Text(if (isSending) "Mengirim..." else "Kirim Pengajuan", color = Color.White, fontWeight = FontWeight.Bold)
                    }

                    if (pesanHasil.isNotEmpty()) {
                        Text(text = pesanHasil, color = if (isSuccess) greenAccent else StatusRedColor, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
