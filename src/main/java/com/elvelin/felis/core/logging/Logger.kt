package com.elvelin.felis.core.logging

import android.util.Log

/** The shared core logger: writes to android.util.Log under the tag "Felis". */
class Logger private constructor() {
    fun warn(message: String) {
        Log.w("Felis", message)
    }

    companion object {
        private val instance = Logger()

        @JvmStatic
        fun getInstance(): Logger = instance
    }
}
