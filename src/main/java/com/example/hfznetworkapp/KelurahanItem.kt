/*
 * Holds a value paired with its display text, as a plain record.
 */
package com.example.hfznetworkapp

data class KelurahanItem(val value: String, val text: String)
