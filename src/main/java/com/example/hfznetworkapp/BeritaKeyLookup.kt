/*
 * Turns an index into a key by running the key function on the list item at that index.
 */
package com.example.hfznetworkapp

private class BeritaKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
