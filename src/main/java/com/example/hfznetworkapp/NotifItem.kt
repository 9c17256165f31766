package com.example.hfznetworkapp

// --- Model Data Notifikasi ---
data class NotifItem(
    val id: Int,
    val icon: String,
    val judul: String,
    val pesan: String,
    val link: String
)
