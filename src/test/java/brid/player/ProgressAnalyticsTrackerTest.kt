package brid.player

import android.net.Uri
import app.player.PingUrlBuilder
import app.player.StandInRig
import app.player.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Test
import tv.brid.domain.Channel

/** Analytics: BridPlayer's events as pings on the stand-in's stats host. */
class ProgressAnalyticsTrackerTest : StandInRig() {
    @Test fun playlistEventsAndQuartilesReachTheStatsHost() {
        // The two arguments come back in the pings as pid=4 and plid=1.
        player.openPlaylist(4, 1)
        waitFor("load") { "l" in pingEvents() }
        click(ViewIds.startButton)
        waitFor("first quartile") { "fq" in pingEvents() }
        // Two clicks on play/pause give one pause (pa) and then one resume (re).
        click(androidx.media3.ui.R.id.exo_play_pause)
        click(androidx.media3.ui.R.id.exo_play_pause)
        waitFor("end of the first video") { "lq" in pingEvents() }
        // Pings go out in parallel, so those sent together may arrive in either order.
        // l: load, m: muted by start volume 0, s: start, fq/sq/tq: quartiles of the 4 s clip,
        // pa/re: pause and resume, lq: end.
        assertEquals(listOf("fq", "l", "lq", "m", "pa", "re", "s", "sq", "tq"), pingEvents().map { it!! }.sorted())
        click(ViewIds.nextButton)
        click(ViewIds.previousButton)
        // Each change of video starts the new one before it reports the change; the four pings
        // go out in parallel too.
        waitFor("previous") { pingEvents().size >= 13 }
        // The first nine pings are the first video's, checked above.
        assertEquals(listOf("n", "p", "s", "s"), pingEvents().drop(9).take(4).map { it!! }.sorted())
        val pings = pings()
        // s: the view's width, and the height from the config's 640x360 at that width
        assertEquals(mapOf("p" to "1", "pid" to "4", "ow" to "1", "id" to "1", "s" to "320|180", "plid" to "1", "ch" to "1"),
            pings.first { it["e"] == "fq" }.filterKeys { it in setOf("p", "pid", "ow", "id", "s", "plid", "ch") })
        // Each ping carries the id of the video now playing: next reports video 2, previous
        // reports video 1.
        assertEquals(listOf("2", "1"), listOf("n", "p").map { e -> pings.single { it["e"] == e }["id"] })
    }

    @Test fun pingUrlLeavesOutEmptyFieldsAndAddsTheAdPairsTogether() {
        // Both expected URLs start with this base, so the builder takes its stats host from the
        // property.
        System.setProperty("brid.stats.url", "http://127.0.0.1:1/")
        val builder = PingUrlBuilder()
        assertEquals("http://127.0.0.1:1/ping.gif?e=l&b=o&pr=p&m=1&os=a&ap=1&apv=1.1.62-media3",
            builder.buildPingUrl("", "", "", "", "l", "", "", "", "", "", "", "", "", "", "", "", 0, null))
        // A non-empty seventh argument adds at, par and wp together, with wp present even when
        // empty.
        assertEquals("http://127.0.0.1:1/ping.gif?p=1&pid=2&ow=3&id=4&s=5|6&e=fq&pub=p&b=o&dp=m&iv=1&as=1&pp=2&v=d&sc=0&" +
            "pr=p&m=1&os=a&ap=1&apv=1.1.62-media3&at=0&par=i&wp=&v=25&plid=7&ch=8",
            builder.buildPingUrl("1", "3", "2", "4", "fq", "5|6", "0", "", "25", "p", "m", "1", "2", "1", "d", "0", 7,
                Channel(id = 8)))
        // An ad tag URL with a query of its own stays whole in wp.
        val tag = "https://ads.example/vast.xml?tag=1&w=640"
        val ping = Uri.parse(builder.buildPingUrl("", "", "", "", "r", "", "0", tag, "", "", "", "", "", "", "", "", 0, null))
        // The tag is encoded inside wp, so its own "&w=640" does not become a ping parameter.
        assertEquals(listOf(tag, null), listOf(ping.getQueryParameter("wp"), ping.getQueryParameter("w")))
    }
}
