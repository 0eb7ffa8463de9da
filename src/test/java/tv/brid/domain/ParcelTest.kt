package tv.brid.domain

import android.os.Parcel
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.brid.network.AdDeserializer
import tv.brid.network.SnapshotDeserializer
import tv.brid.network.SourceDeserializer

/** Api, with everything it holds read from the stand-in server's data, through a Parcel and back. */
@RunWith(RobolectricTestRunner::class)
class ParcelTest {
    /**
     * These are the same deserializers the network layer registers, so the files are read as the
     * app reads responses.
     */
    private val gson = GsonBuilder().registerTypeAdapter(Snapshots::class.java, SnapshotDeserializer())
        .registerTypeAdapter(AdTagVO::class.java, AdDeserializer())
        .registerTypeAdapter(Source::class.java, SourceDeserializer())
        .create()

    /**
     * The path is relative to the working directory, so the test must run from the project root.
     */
    private fun read(name: String) = File("stubs/server/data/$name").readText()

    @Test
    fun apiRoundTrip() {
        val players = gson.fromJson(read("players.json"), JsonObject::class.java)
        val videos: List<Video> = gson.fromJson(read("videos.json"), object : TypeToken<List<Video>>() {}.type)
        val schedules: Map<String, AdSchedule> =
            gson.fromJson(read("adschedules.json"), object : TypeToken<Map<String, AdSchedule>>() {}.type)
        // ad_schedule_id "1" matches the schedules["1"] passed into Api below.
        val player = gson.fromJson(players.getAsJsonObject("defaults"), Player::class.java).copy(id = 1, ad_schedule_id = "1")
        // The Widevine key "com.widevine.alpha" is read, and the DRM config is what getDrmConfigVO gives.
        assertEquals("{{base}}/licence?video=4", videos[3].drmConfigVO!!.widevine!!.widevineAlpha!!.serverURL)
        val api = Api(schedules["1"], gson.fromJson(players["Partner"], Partner::class.java), player,
            Playlist(5, 25, "Latest", 1), listOf("plugin"), videos.take(2),
            gson.fromJson(players["Skin"], Skin::class.java), gson.fromJson(players["Style"], Style::class.java),
            null, videos)
        // The copy covers the other branches: a null adSchedule, a non-null error and an empty
        // Related list.
        for (value in listOf(api, api.copy(adSchedule = null, error = Error("m", "type"), Related = emptyList()))) {
            val parcel = Parcel.obtain()
            value.writeToParcel(parcel, 0)
            // Reading starts where writing began.
            parcel.setDataPosition(0)
            assertEquals(value, Api.CREATOR.createFromParcel(parcel))
            // Zero bytes left means createFromParcel read exactly what writeToParcel wrote. A
            // field written but never read would leave data behind.
            assertEquals(0, parcel.dataAvail())
            parcel.recycle()
        }
    }
}
