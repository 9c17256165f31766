/*
 * Immutable lookup result whose defaults mean pelangganKetemu is false, statusTagihan is LUNAS and
 * the text fields hold placeholders.
 */
package com.example.hfznetworkapp

data class TagihanModel(
    val pelangganKetemu: Boolean = false,
    val namaKlien: String = "",
    val idKlien: String = "",
    val statusTagihan: String = "LUNAS",
    val tglJtFormatted: String = "-",
    val urlBayar: String = ""
)
