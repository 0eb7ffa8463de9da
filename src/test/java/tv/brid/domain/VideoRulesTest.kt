package tv.brid.domain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** Video's rendition and duration rules. */
class VideoRulesTest {
  @Test fun urlsAndLabelsFollowTheSource() {
    val progressive = Video(source = Source(ld = "//cdn/l.mp4", sd = "http://h/s.mp4?a=1", hd = "http://h/h.mp4"))
    progressive.setToken("tok")
    // hd is the default. With no query in the URL, the token follows a "?".
    assertEquals("http://h/h.mp4?tok", progressive.defaultVideoUrl)
    assertEquals("240p", progressive.defaultRendition)
    assertEquals("720p", progressive.renditionType)
    assertEquals("http://h/s.mp4?a=1", progressive.getDefaultVideoUrl("360p"))
    // A rendition label with no matching source throws NoSuchElementException.
    assertThrows(NoSuchElementException::class.java) { progressive.getDefaultVideoUrl("4k") }
    // A protocol-relative "//" URL gets "https:".
    assertEquals("https://cdn/l.mp4?t", Video().getUrlRendition("//cdn/l.mp4", "t"))
    // An existing query gets the token after "&".
    assertEquals("http://h/s.mp4?a=1&t", Video().getUrlRendition("http://h/s.mp4?a=1", "t"))

    val streaming = Video(source = Source(sd = "http://h/s.mp4", streaming = "http://h/i.m3u8"))
    assertEquals("http://h/i.m3u8", streaming.defaultVideoUrl)
    assertEquals("AUTO", streaming.renditionType)
    // With no token set, the literal "null" is appended.
    assertEquals("http://h/d.mpd?null", Video(source = Source(dash = "http://h/d.mpd")).defaultVideoUrl)
    // With only a dash source here, defaultRendition throws.
    assertThrows(IllegalArgumentException::class.java) { Video(source = Source(dash = "d")).defaultRendition }
  }

  @Test fun durationIsFormattedFromSeconds() {
    assertEquals("02:05", Video(duration = "125").durationFormated)
    // Hours appear once reached: 3725 = 3600 + 120 + 5.
    assertEquals("01:02:05", Video(duration = "3725").durationFormated)
    // A null duration throws.
    assertThrows(NullPointerException::class.java) { Video().durationFormated }
  }
}
