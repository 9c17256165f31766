/*
 * Turns a per-item key selector into a per-index lookup over the items list.
 */
package com.example.hfznetworkapp.ui.screens

class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
