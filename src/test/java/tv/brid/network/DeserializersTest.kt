package tv.brid.network

import com.google.gson.JsonArray
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.brid.domain.AdTagVO
import tv.brid.domain.Snapshots
import tv.brid.domain.Source

/** A null, an array and an object through each deserializer. */
@RunWith(RobolectricTestRunner::class)
class DeserializersTest {
    @Test
    fun snapshots() {
        val d = SnapshotDeserializer()
        // The type and context arguments are null here, so these paths must not use them. A null
        // or an array, such as "snapshots": [], gives an empty Snapshots.
        assertEquals(Snapshots(), d.deserialize(null, null, null))
        assertEquals(Snapshots(), d.deserialize(JsonArray(), null, null))
        assertEquals(Snapshots(sd = "a", th = "b"), d.deserialize(JsonParser.parseString("""{"sd":"a","th":"b"}"""), null, null))
    }

    @Test
    fun source() {
        val d = SourceDeserializer()
        assertEquals(Source(), d.deserialize(null, null, null))
        assertEquals(Source(), d.deserialize(JsonArray(), null, null))
        assertEquals(Source(hd = "h", streaming = "s"), d.deserialize(JsonParser.parseString("""{"hd":"h","streaming":"s"}"""), null, null))
    }

    @Test
    fun adTag() {
        val d = AdDeserializer()
        // Unlike the other two deserializers, this one gives null rather than an empty object.
        assertNull(d.deserialize(null, null, null))
        assertNull(d.deserialize(JsonArray(), null, null))
        assertEquals(AdTagVO("1", "n", "u"), d.deserialize(JsonParser.parseString("""{"id":"1","name":"n","url":"u"}"""), null, null))
    }
}
