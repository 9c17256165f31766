package com.example.hfznetworkapp.ui.screens

// Default item selector that yields no value for any item
object NullItemKey : Function1<Any?, Any?> {
    /**
     * Returning null for every item means no stable key or content type is supplied.
     */
    override fun invoke(value: Any?): Nothing? = null
}
