/*
 * Draws one chat row of a lazy list, chosen by index from items, with a ChatBubbleItem.
 */
package com.example.hfznetworkapp.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.hfznetworkapp.ChatMessage

class ChatMessageItemContent(
    private val items: List<ChatMessage>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val message = items[index]
        // Messages with empty text draw nothing, so the row takes no visible space.
        if (message.text.length > 0) {
            ChatBubbleItem(message)
        }
    }
}
