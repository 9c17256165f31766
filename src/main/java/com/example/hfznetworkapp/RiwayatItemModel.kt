package com.example.hfznetworkapp

// Format struktur data objek Riwayat Tagihan
data class RiwayatItemModel(
    val nomorInvoice: String,
    val jumlahBayar: String,
    val metodeBayar: String,
    val tanggalBayar: String,
    val status: String
)
