/*
 * A permission prompter whose listeners subscribe through OneSignal's IEventNotifier; prompt
 * suspends and returns a boolean result.
 */
package notifications

import com.onesignal.common.events.IEventNotifier

interface NotificationPermissionPrompter : IEventNotifier<NotificationPermissionListener> {
    val canRequestPermission: Boolean
    suspend fun prompt(fallbackToSettings: Boolean): Boolean
}
