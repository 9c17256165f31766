/*
 * Entry activity that initializes ApiClient, then renders App as its Compose content.
 */
package com.example.hfznetworkapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Done first, so it comes before App is first composed.
        ApiClient.init(applicationContext)
        setContent {
            App()
        }
    }
}
