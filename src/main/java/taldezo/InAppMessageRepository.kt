// InAppMessage is internal to OneSignal's in-app-messages library; this interface names it anyway.
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE", "EXPOSED_PARAMETER_TYPE")

package taldezo

import com.onesignal.inAppMessages.internal.InAppMessage

/**
 * All operations suspend, so callers must run inside a coroutine.
 */
interface InAppMessageRepository {
    suspend fun listInAppMessages(): List<InAppMessage>
    suspend fun saveInAppMessage(message: InAppMessage)
    suspend fun cleanCachedInAppMessages()
}
