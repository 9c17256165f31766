package com.example.hfznetworkapp

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Warna utama aplikasi, dipakai bersama oleh semua layar
val cyanPrimary = Color(0xFF06B6D4)
val blueAccent = Color(0xFF3B82F6)
val textDark = Color(0xFF1E293B)
val textMuted = Color(0xFF64748B)
val orangeAccent = Color(0xFFF97316)
val greenAccent = Color(0xFF16A34A)
val StatusRedColor = Color(0xFFDC2626)
val StatusGrayColor = Color(0xFF94A3B8)

// Akar UI: seluruh graf navigasi di dalam tema Material
@Composable
fun App() {
    MaterialTheme {
        // Every screen is reached through this navigation graph, so all of them share the
        // MaterialTheme set here.
        ComposableSingletons_MainActivityKt.navGraph()
    }
}
