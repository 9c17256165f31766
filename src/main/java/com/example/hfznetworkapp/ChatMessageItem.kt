/*
 * Holds one chat entry as a value, pairing a sender string with message text.
 */
package com.example.hfznetworkapp

data class ChatMessageItem(val sender: String, val message: String)
