/*
 * Shows a logo splash that fades, grows and straightens in when first composed, and asks the
 * server for the logo URL and splash length at the same time. fetchSplashConfigFromFlask enqueues
 * the request on ApiClient.client and posts its result to the main thread. The splash state takes
 * that result only if the URL is non-blank and the duration is positive. The splash then waits out
 * the latest duration in 50 ms steps and calls onSplashFinished.
 */
package com.example.hfznetworkapp

import android.os.Handler
import android.os.Looper
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

// Komponen UI Splash Screen dengan logo dan konfigurasi dari Network API
@Composable
fun SplashScreen(onSplashFinished: () -> Unit) {
    // State parameter variabel URL logo tarikan API
    var logoUrl by remember { mutableStateOf("https://isp-portal.example/static/images/zzz.png") }
    // Starts at 2500 ms, the same value the fetch reports on failure, so a failed fetch leaves the
    // length unchanged.
    var durationMs by remember { mutableLongStateOf(2500L) }

    // State pemicu animasi GUI
    var startAnimation by remember { mutableStateOf(false) }

    // All three animations move from their initial to their final targets when startAnimation
    // flips; alpha rises from 0 to 1 linearly over 600 ms.
    val alpha by animateFloatAsState(
        targetValue = if (startAnimation) 1f else 0f,
        animationSpec = tween(durationMillis = 600, easing = LinearEasing), label = "alpha"
    )

    // Scale and rotation use a bouncy, low-stiffness spring, so the logo overshoots 1x and 0°
    // before settling instead of stopping at a fixed time.
    val scale by animateFloatAsState(
        targetValue = if (startAnimation) 1f else 0.3f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = Spring.StiffnessLow
        ), label = "scale"
    )

    val rotation by animateFloatAsState(
        targetValue = if (startAnimation) 0f else -15f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = Spring.StiffnessLow
        ), label = "rotation"
    )

    // Jalankan animasi dan ambil konfigurasi splash saat pertama tampil
    LaunchedEffect(Unit) {
        // Flipping this before the fetch lets the animation run while the request is in flight.
        startAnimation = true // Picu animasi GUI

        // Tembak API Flask untuk singkronisasi parameter durasi dan URL logo
        fetchSplashConfigFromFlask { newUrl, newDuration ->
            if (newUrl.isNotBlank()) logoUrl = newUrl
            // Blank or non-positive values are skipped, so the fallback pair ("", 2500) keeps the
            // current logo.
            if (newDuration > 0) durationMs = newDuration
        }

        // The wait re-reads durationMs every 50 ms, so a server duration that arrives during it
        // shortens or lengthens the splash.
        var waitedMs = 0L
        // The counter grows in 50 ms steps, so the wait rounds up: a 2520 ms duration ends after
        // 2550 ms. If a new duration below the time already waited arrives, the loop exits at its
        // next check.
        while (waitedMs < durationMs) { delay(50L); waitedMs += 50L } // Waktu tunggu splash dengan nilai durasi terbaru
        onSplashFinished() // Lanjut setelah splash selesai
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        // Changing logoUrl mid-animation makes Coil load the new image while the animation state
        // carries on.
        AsyncImage(
            model = logoUrl,
            contentDescription = "Logo Nusa Net",
            modifier = Modifier
                .scale(scale)
                .rotate(rotation)
                .alpha(alpha)
                .fillMaxWidth(0.85f)
                .height(180.dp),
            contentScale = ContentScale.Fit
        )
    }
}

// Pemanggil sinkronisasi parameter konfigurasi startup dari server Flask melalui ApiClient.client
fun fetchSplashConfigFromFlask(onSuccess: (String, Long) -> Unit) {
    val request = Request.Builder()
        .url("https://isp-portal.example/app/api/splash-config") // Path rute Flask konfigurasi utama
        .get()
        .build()

    // enqueue runs the call on OkHttp's dispatcher thread, so both callbacks post to the main
    // looper before touching Compose state.
    ApiClient.client.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Handler(Looper.getMainLooper()).post { onSuccess("", 2500L) }
        }

        override fun onResponse(call: Call, response: Response) {
            // The body is read here, off the main thread, because string() does blocking I/O. A
            // null body becomes an empty string, which JSONObject rejects, so that case ends in
            // the catch.
            val responseData = response.body?.string() ?: ""
            Handler(Looper.getMainLooper()).post {
                try {
                    val json = JSONObject(responseData)
                    // Both an HTTP success code and a status field of "success" are needed;
                    // otherwise the defaults are reported.
                    if (response.isSuccessful && json.optString("status") == "success") {
                        val url = json.optString("logo_url", "")
                        // A missing duration_ms gives 2500. A zero or negative value is passed on
                        // and then skipped by the splash.
                        val duration = json.optLong("duration_ms", 2500L)
                        onSuccess(url, duration)
                    } else {
                        onSuccess("", 2500L)
                    }
                } catch (e: Exception) {
                    // Malformed JSON also reports the defaults instead of throwing on the main
                    // thread.
                    onSuccess("", 2500L)
                }
            }
        }
    })
}
