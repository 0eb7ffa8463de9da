/*
 * Carries an optional server URL and priority for Widevine, each left null when absent.
 */
package tv.brid.domain

import androidx.annotation.Keep

@Keep
data class WidevineAlpha(
    val serverURL: String? = null,
    val priority: Int? = null
) : java.io.Serializable
