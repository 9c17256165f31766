/*
 * Holds one chat message as a value; each instance gets a fresh random UUID id unless one is
 * supplied.
 */
package com.example.hfznetworkapp

import java.util.UUID

data class ChatMessage(
    val id: String = UUID.randomUUID().toString(),
    val text: String,
    val isUser: Boolean
)
