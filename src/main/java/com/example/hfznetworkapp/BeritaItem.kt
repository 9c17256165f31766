/*
 * Immutable data class holding id, kategori, judul, tanggal and gambar fields.
 */
package com.example.hfznetworkapp

data class BeritaItem(
    val id: Int,
    val kategori: String,
    val judul: String,
    val tanggal: String,
    val gambar: String
)
