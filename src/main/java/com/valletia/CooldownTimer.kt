/*
 * Restart sets the expiry to the current wall-clock time plus a sixty-second cooldown.
 */
package com.valletia

import java.util.concurrent.TimeUnit

class CooldownTimer {
    private var expiresAt: Long = 0

    companion object {
        private val COOLDOWN_MS = TimeUnit.SECONDS.toMillis(60)
    }

    fun restart() {
        expiresAt = System.currentTimeMillis() + COOLDOWN_MS
    }
}
