/*
 * Draws one category chip as a rounded button. The chip compares its category with the shared
 * selected-category state to choose its colour. It hands the button a CategoryChipClick, so a tap
 * writes that category into the state, and CategoryChipContent draws the label. Every chip reads
 * the same state, so a tap redraws the row and moves the highlight.
 */
package com.example.hfznetworkapp

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class BeritaItemContent(
    private val items: List<String>,
    private val selectedCategoryState: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        // Strings are compared by content, so two list entries with the same category name are
        // highlighted together.
        val isSelected = selectedCategoryState.value == category
        Button(
            onClick = remember(category) { CategoryChipClick(category, selectedCategoryState) },
            shape = RoundedCornerShape(20.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (isSelected) cyanPrimary else Color(0xFFF1F5F9)
            ),
            contentPadding = PaddingValues(horizontal = 18.dp, vertical = 8.dp)
        ) {
            // The button's content lambda runs with a RowScope receiver, which is passed on as
            // this.
            CategoryChipContent(isSelected, category).invoke(this)
        }
    }
}
