package com.example.hfznetworkapp

/**
 * The price is kept as display text, not a number.
 */
data class ItemPaketHFZ(
    val namaPaket: String,
    val speedBadge: String,
    val badgeTitle: String,
    val harga: String,
    val deskripsiSub: String,
    val imageUrl: String,       // URL gambar ilustrasi
    val benefits: List<String>, // Daftar poin benefit
    val isDedicated: Boolean = false // Penanda khusus paket dedicated
)
