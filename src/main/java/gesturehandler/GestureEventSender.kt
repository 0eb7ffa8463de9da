package gesturehandler

import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.events.Event

/**
 * Used by gesture handler implementations to send a RNGH event to the JS side
 * through the EventDispatcher of the UIManagerModule.
 */
fun ReactContext.sendEvent(event: Event<*>) {
    // The !! turns a missing UIManagerModule into a NullPointerException, which is rethrown with a
    // clearer message and the original cause attached.
    try {
        val uiManager = getNativeModule<UIManagerModule>(UIManagerModule::class.java)!!
        uiManager.eventDispatcher.dispatchEvent(event)
    } catch (e: NullPointerException) {
        val message = "Couldn't get an instance of UIManagerModule. " +
                "Gesture Handler is unable to send an event."
        throw Exception(message, e)
    }
}
