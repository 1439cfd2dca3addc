/*
 * Keeps the server URL, user name and password in an encrypted preferences file, exposed as
 * nullable properties whose setters write asynchronously. The file and its key are built on first
 * access to Prefs from App.appContext. isLoggedIn needs all three values set, and logOut clears
 * them together.
 */
package com.zenrolia.nextcloudcalendar.data

import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.zenrolia.nextcloudcalendar.App

object Prefs {

    const val URL = "url"
    const val USER = "user"
    const val PASSWORD = "password"

    private val sharedPrefs: SharedPreferences = run {
        val key = MasterKey.Builder(App.appContext).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        EncryptedSharedPreferences.create(App.appContext, "prefs", key, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
    }

    var url: String?
        get() = sharedPrefs.getString(URL, null)
        set(url) {
            var url2 = url
            // Makes a stored URL end in a slash, so host becomes host/; null is stored as is.
            if (url2 != null && !url2.endsWith("/")) {
                url2 = "$url2/"
            }
            sharedPrefs.edit().putString(URL, url2).apply()
        }

    var user: String?
        get() = sharedPrefs.getString(USER, null)
        set(user) {
            sharedPrefs.edit().putString(USER, user).apply()
        }

    var password: String?
        get() = sharedPrefs.getString(PASSWORD, null)
        set(password) {
            sharedPrefs.edit().putString(PASSWORD, password).apply()
        }

    val isLoggedIn: Boolean
        get() = url != null && user != null && password != null

    fun logOut() {
        // Setting each value to null removes its entry, which makes isLoggedIn false.
        url = null
        user = null
        password = null
    }
}
