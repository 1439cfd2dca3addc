/*
 * Keeps the application context in a global, which code outside activities can use, such as the
 * log tag below.
 */
package com.zenrolia.nextcloudcalendar

import android.app.Application
import android.content.Context

class App:Application() {
    override fun onCreate() {
        super.onCreate()
        appContext=applicationContext
    }
    companion object {
        lateinit var appContext: Context
    }
}

/**
 * Needs appContext set first. For example, com.zenrolia.nextcloudcalendar.data.Prefs yields
 * data.Prefs, and a class with no qualified name yields an empty string.
 */
val Any.TAG:String
    get() = this::class.qualifiedName.let{ name->
        val prefix="${App.appContext.packageName}."
        name?.removePrefix(prefix)?:"" }
