/*
 * Wraps Android Log at info, debug and error levels, forwarding each call only when the fixed
 * enabled flag is true, so nothing is logged now.
 */
package com.valletia

import android.util.Log

object DebugLog {
    /**
     * Flag to enable/disable debug logging
     */
    private val enabled = false

    fun info(tag: String, message: String) {
        if (enabled) {
            Log.i(tag, message)
        }
    }

    fun debug(tag: String, message: String) {
        if (enabled) {
            Log.d(tag, message)
        }
    }

    fun error(tag: String, message: String) {
        if (enabled) {
            Log.e(tag, message)
        }
    }
}
