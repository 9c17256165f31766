/*
 * Turns an item-based content-type selector into a position-based one by looking up items first.
 */
package com.example.hfznetworkapp.ui.screens

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(position: Int): Any? = contentType.invoke(items[position])
}
