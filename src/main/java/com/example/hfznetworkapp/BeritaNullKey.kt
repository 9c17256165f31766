/*
 * A key function that ignores its argument and always returns null.
 */
package com.example.hfznetworkapp

internal object BeritaNullKey : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Any? = null
}
