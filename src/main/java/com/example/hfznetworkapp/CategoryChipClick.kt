/*
 * A tap handler that writes its fixed category into the shared selection state, so every chip
 * reading that state redraws.
 */
package com.example.hfznetworkapp

import androidx.compose.runtime.MutableState

internal class CategoryChipClick(
    private val category: String,
    private val selectedCategoryState: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        selectedCategoryState.value = category
    }
}
