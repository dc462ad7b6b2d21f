// Stand-in for the Noodle object store (com.noodle), which no registry serves.
// It really stores: each value is kept as Gson JSON under its key in the app's private SharedPreferences
// file "noodle", so it survives a restart of the app's process. Storing null removes the key.
// Work runs when the returned Result's observable is subscribed. A missing key reads as null, which
// RxJava 2 reports as a NullPointerException.
package com.noodle

import android.content.Context
import com.google.gson.Gson

class Noodle(context: Context) {
    private val preferences = context.getSharedPreferences("noodle", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun <T> put(key: String, value: T): Result<T> = Result {
        if (value == null) preferences.edit().remove(key).apply()
        else preferences.edit().putString(key, gson.toJson(value)).apply()
        value
    }

    fun <T> get(key: String, type: Class<T>): Result<T> = Result {
        preferences.getString(key, null)?.let { gson.fromJson(it, type) }
    }
}
