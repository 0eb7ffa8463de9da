/*
 * Checks the rules behind the RN view without a player or server. PlayerErrorResolver turns a
 * playback failure into a message, a denied code and an error type. VideoSource reads the mime
 * type from the URL's player parameter. PlayerType parses the portal code, and TimeBox formats and
 * places the time. Each check builds its input directly.
 */
package com.valletia

import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource.CleartextNotPermittedException
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the RN view's jobs rest on: error codes, mime types, portals and the time box. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
  private val spec = DataSpec(Uri.parse("http://127.0.0.1/v.m3u8"))

  /**
   * The resolver reports through a callback instead of returning a value, so the result is
   * captured in a local that must be set by the time resolve() returns.
   */
  private fun resolve(cause: IOException): Triple<String, String?, String> {
    var result: Triple<String, String?, String>? = null
    PlayerErrorResolver(PlaybackException("failed", cause, PlaybackException.ERROR_CODE_IO_UNSPECIFIED)) { message, denied, code ->
      result = Triple(message, denied, code)
    }.resolve()
    return result!!
  }

  private fun http(code: Int, message: String?, headers: Map<String, List<String>>) =
    InvalidResponseCodeException(code, message, null, headers, spec, ByteArray(0))

  /**
   * On a 403, the first value of X-Mnd-Stream-Denied-Code picks the type: 5200 gives
   * VideoHasProtectedContent and 5100 gives VideoNotPlayable. A null message becomes empty.
   * Cleartext failures become BadUrl with the exception's text, and other IO errors become
   * StreamingError.
   */
  @Test fun playerErrorResolverCodes() {
    assertEquals(Triple("Forbidden", "5200", ErrorType.VideoHasProtectedContent.code),
      resolve(http(403, "Forbidden", mapOf("X-Mnd-Stream-Denied-Code" to listOf("5200", "1")))))
    assertEquals(Triple("", "5100", ErrorType.VideoNotPlayable.code),
      resolve(http(403, null, mapOf("X-Mnd-Stream-Denied-Code" to listOf("5100")))))
    assertEquals(ErrorType.VideoNotPlayable.code, resolve(http(404, "Not Found", emptyMap())).third)
    val badUrl = CleartextNotPermittedException(IOException("cleartext"), spec)
    assertEquals(Triple(badUrl.toString(), null, ErrorType.BadUrl.code), resolve(badUrl))
    assertEquals(ErrorType.StreamingError.code, resolve(IOException("reset")).third)
  }

  @Test fun videoSourceMimeTypeFromUrl() {
    assertEquals("application/x-mpegURL", VideoSource("http://h/v?player=m3u8&session=1", null).mimeType)
    assertEquals("application/dash+xml", VideoSource("http://h/v?player=dash", null).mimeType)
    val plain = VideoSource("http://h/v.mp4?id=1", null)
    assertNull(plain.mimeType)
    assertNull(plain.subtitleUri)
    assertEquals("/v.mp4", plain.uri.path)
  }

  @Test fun playerTypeFromCode() {
    // Case is ignored, and unknown or null codes fall back to N1.
    assertEquals(PlayerType.NS, PlayerType.fromCode("NoVa"))
    assertEquals(PlayerType.SK, PlayerType.fromCode("sk"))
    assertEquals(PlayerType.N1, PlayerType.fromCode("other"))
    assertEquals(PlayerType.N1, PlayerType.fromCode(null))
  }

  @Test fun timeBoxFormatsAndStaysInside() {
    val box = TimeBox(RuntimeEnvironment.getApplication())
    box.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY))
    box.layout(0, 0, 100, 40)
    box.reset()
    box.show(5_000, 0, 10_000)
    assertEquals(View.GONE, box.visibility)
    // The first show leaves the box hidden, the second makes it visible; 3,725,000 ms is 62 min 5
    // s, printed as 62:05 with minutes not rolled into hours.
    box.show(3_725_000, 1000, 7_200_000)
    assertEquals(View.VISIBLE, box.visibility)
    assertEquals("62:05", box.findViewById<TextView>(R.id.timeBoxText).text.toString())
    box.setTimePositionMs(7_200_000)
    assertEquals(900f, box.x)
    // Halfway: the arrow's centre (half of spacingXS = 3 px at mdpi) sits at the middle.
    box.setTimePositionMs(3_600_000)
    assertEquals(497f, box.x)
  }
}
