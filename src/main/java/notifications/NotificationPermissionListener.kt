/*
 * Receives the notification permission state, true or false, when it changes.
 */
package notifications

interface NotificationPermissionListener {
    fun onNotificationPermissionChanged(permission: Boolean)
}
