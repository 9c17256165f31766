/*
 * Draws a chip's category label, white and bold when selected, muted and normal weight otherwise.
 */
package com.example.hfznetworkapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class CategoryChipContent(
    private val isSelected: Boolean,
    private val category: String
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Colour and weight both follow isSelected, so a selected label stands out on the
        // cyanPrimary background that BeritaItemContent gives selected chips.
        Text(
            text = category,
            color = if (isSelected) Color.White else textMuted,
            fontSize = 13.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
        )
    }
}
