/*
 * Animates the list to the last message in chatViewModel.messages.
 */
package com.example.hfznetworkapp.ui.screens

import androidx.compose.foundation.lazy.LazyListState

import com.example.hfznetworkapp.ChatViewModel

internal suspend fun scrollToLatestMessage(listState: LazyListState, chatViewModel: ChatViewModel) {
    // With no messages this index is -1, so at least one is expected.
    listState.animateScrollToItem(chatViewModel.messages.size - 1)
}
