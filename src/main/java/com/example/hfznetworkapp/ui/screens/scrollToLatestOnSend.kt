/*
 * Animates the list to the newest message after sending.
 */
package com.example.hfznetworkapp.ui.screens

import androidx.compose.foundation.lazy.LazyListState

import com.example.hfznetworkapp.ChatViewModel

internal suspend fun scrollToLatestOnSend(listState: LazyListState, chatViewModel: ChatViewModel) {
    // The last index of messages, for example 4 for five messages; an empty list gives -1.
    listState.animateScrollToItem(chatViewModel.messages.size - 1)
}
