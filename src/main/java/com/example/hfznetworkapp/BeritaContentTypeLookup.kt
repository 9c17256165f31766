/*
 * Gets the item at the given index and returns whatever the content-type function gives for it. An
 * index out of range throws.
 */
package com.example.hfznetworkapp

internal class BeritaContentTypeLookup(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
