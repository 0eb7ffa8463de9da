/*
 * A FrameLayout that inflates the video player layout, holds player settings assigned from
 * outside, and sends player events to JavaScript. Each send method builds a map payload and emits
 * it through RCTEventEmitter under this view's id, so the event reaches the component that owns
 * this view. Every layout request also queues a manual measure and layout pass at the current
 * size.
 */
package com.valletia

import android.widget.FrameLayout
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter

class VideoPlayerView(context: ThemedReactContext) : FrameLayout(context) {
    var forceCleanup = false

    var currentPortal: String? = null
    var isBrid = false
    var bridInfoUrl = ""
    var localization: String? = null
    var videoUri: String? = null
    var videoUriWithSession: String? = null
    var adUri: String? = null
    var paused  = true

    init {
        inflate(context, R.layout.video_player, this)
    }

    // Measures and lays out the view again at its current size and position.
    private val measureRunnable = Runnable {
        measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
        layout(left, top, right, bottom)
    }

    /**
     * Each request also posts measureRunnable, so a pass at the current bounds runs on a later
     * turn of the message loop even if the parent does not lay this view out again.
     */
    override fun requestLayout() {
        super.requestLayout()
        post(measureRunnable)
    }

    private fun sendEvent(eventName: String, eventPayload: WritableMap) {
        // If the context is not a ReactContext, the event is dropped without notice.
        val context: ReactContext? = context as? ReactContext
        context?.getJSModule(RCTEventEmitter::class.java)?.receiveEvent(id, eventName, eventPayload)
    }

    fun sendAdError(code: String?, message: String, reason: String, isAdError: Boolean) {
        Arguments.createMap().apply {
            putString("message", message)
            // A null code is stored as a null value under the key.
            putString("code", code)
            putString("reason", reason)
            putBoolean("isAdError", isAdError)
        }.run { sendEvent("onAdError", this) }
    }

    fun sendFullscreenChange(event: Boolean) {
        Arguments.createMap().run {
            putBoolean("event", event)
            sendEvent("onFullscreenChange", this)
        }
    }

    /**
     * Sends the same fields as sendAdError but without the isAdError flag, under onVideoError.
     */
    fun sendVideoError(code: String?, message: String, reason: String) {
        Arguments.createMap().apply {
            putString("message", message)
            putString("code", code)
            putString("reason", reason)
        }.run { sendEvent("onVideoError", this) }
    }

    fun sendPlayerStateChange(event: Boolean) {
        Arguments.createMap().run {
            putBoolean("event", event)
            sendEvent("onPlayerStateChange", this)
        }
    }
}
