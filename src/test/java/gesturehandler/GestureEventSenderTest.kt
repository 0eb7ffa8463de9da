package gesturehandler

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.EventDispatcher
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GestureEventSenderTest {
    class GestureEvent : Event<GestureEvent>(1, 7) {
        override fun getEventName() = "onGestureHandlerEvent"
    }

    private val dispatched = mutableListOf<Any?>()
    /**
     * Only dispatchEvent's argument is recorded. Every other method returns null, which a Java
     * proxy accepts for void and object results but turns into a NullPointerException for a
     * primitive result.
     */
    private val recorder = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EventDispatcher::class.java)) { _, method, args ->
        if (method.name == "dispatchEvent") dispatched += args[0]
        null
    } as EventDispatcher

    /** The bridge's side: a context whose native modules hold the given UI manager, or none. */
    private fun context(uiManager: (ReactApplicationContext) -> UIManagerModule?) =
        object : ReactApplicationContext(RuntimeEnvironment.getApplication()) {
            val module = uiManager(this)
            // With no module, cast(null) gives null for any requested interface.
            override fun <T : NativeModule> getNativeModule(nativeModuleInterface: Class<T>): T? =
                nativeModuleInterface.cast(module)
        }

    @Test
    fun sendsTheEventThroughTheUiManagersDispatcher() {
        val ctx = context {
            object : UIManagerModule(it, emptyList(), 0) {
                override fun getEventDispatcher() = recorder
            }
        }
        val event = GestureEvent()
        ctx.sendEvent(event)
        assertEquals(listOf(event), dispatched)
    }

    @Test
    fun explainsAMissingUiManager() {
        // The missing UI manager shows up as a NullPointerException, which is wrapped in a plain
        // Exception carrying this message. Checking the exact class rejects subclasses.
        val e = assertThrows(Exception::class.java) { context { null }.sendEvent(GestureEvent()) }
        assertEquals("Couldn't get an instance of UIManagerModule. Gesture Handler is unable to send an event.", e.message)
        assertTrue(e.cause is NullPointerException)
        assertSame(Exception::class.java, e.javaClass)
    }
}
