package com.example.hfznetworkapp

import androidx.compose.runtime.Composable

@Composable
fun MapsWebViewScreen(url: String, onBackClick: () -> Unit) {
    WebViewPage(title = "Peta Lokasi", url = url, onBackClick = onBackClick)
}
