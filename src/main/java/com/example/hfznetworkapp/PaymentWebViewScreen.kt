/*
 * Shows a web page full screen under a top bar with a back button; PaymentWebViewScreen fixes the
 * bill-payment title and hands its url to WebViewPage, which the map screen shares.
 */
package com.example.hfznetworkapp

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun PaymentWebViewScreen(url: String, onBackClick: () -> Unit) {
    WebViewPage(title = "Pembayaran Tagihan", url = url, onBackClick = onBackClick)
}

// Halaman web dengan tombol kembali; dipakai bersama oleh layar pembayaran dan peta
@Composable
internal fun WebViewPage(title: String, url: String, onBackClick: () -> Unit) {
    Scaffold(
        topBar = { BackTopBar(title, onBackClick) }
    ) { innerPadding ->
        // WebViewClient membuat link di halaman tetap terbuka di dalam aplikasi
        AndroidView(
            factory = {
                WebView(it).apply {
                    settings.javaScriptEnabled = true
                    webViewClient = WebViewClient()
                    loadUrl(url)
                }
            },
            modifier = Modifier.fillMaxSize().padding(innerPadding)
        )
    }
}
