/*
 * Stores a login session in a private SharedPreferences file and reads it back. saveSession writes
 * the flag and all three strings in one asynchronous apply. Each getter falls back to a fixed
 * default when its key is absent, and clearSession wipes the whole file.
 */
package com.example.hfznetworkapp

import android.content.Context
import android.content.SharedPreferences

// Mengelola status otorisasi identitas pelanggan secara lokal di smartphone
class SessionManager(context: Context) {
    private val pref: SharedPreferences = context.getSharedPreferences("HFZ_SESSION", Context.MODE_PRIVATE)

    fun saveSession(token: String, noHp: String, nama: String) {
        val editor = pref.edit()
        editor.putBoolean("is_logged_in", true)
        editor.putString("auth_token", token)
        editor.putString("user_nohp", noHp)
        editor.putString("user_nama", nama)
        editor.apply()
    }

    fun isLoggedIn(): Boolean = pref.getBoolean("is_logged_in", false)
    /**
     * The elvis operator repeats the default because getString is typed as nullable.
     */
    fun getUserNama(): String = pref.getString("user_nama", "Pelanggan Nusa") ?: "Pelanggan Nusa"
    fun getUserNoHp(): String = pref.getString("user_nohp", "") ?: ""
    fun getToken(): String = pref.getString("auth_token", "") ?: ""

    fun clearSession() {
        pref.edit().clear().apply()
    }
}
