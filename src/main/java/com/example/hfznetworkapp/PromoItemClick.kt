/*
 * Wraps a callback as a no-argument function that passes each call straight through to it.
 */
package com.example.hfznetworkapp

internal class PromoItemClick(
    private val onItemClick: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onItemClick.invoke()
    }
}
