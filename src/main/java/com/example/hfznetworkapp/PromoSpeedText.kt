/*
 * Shows a promo's speed string as small, bold, black text with padding around it.
 */
package com.example.hfznetworkapp

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class PromoSpeedText(
    private val promo: PromoItem
) {
    @Composable
    operator fun invoke() {
        // Only the text comes from the promo. Font size, colour, weight and the 8 dp horizontal
        // and 3 dp vertical padding are the same for every promo.
        Text(
            text = promo.speed,
            color = Color.Black,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp)
        )
    }
}
