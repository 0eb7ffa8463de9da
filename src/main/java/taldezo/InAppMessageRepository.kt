package taldezo

import com.onesignal.inAppMessages.internal.InAppMessage

/**
 * All operations suspend, so callers must run inside a coroutine.
 */
interface InAppMessageRepository {
    suspend fun listTaldeZo(): List<InAppMessage>
    suspend fun saveInAppMessage(message: InAppMessage)
    suspend fun cleanCachedTaldeZo()
}
