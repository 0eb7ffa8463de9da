/*
 * Gson adapter for Snapshots. A null or array JSON value becomes an empty Snapshots, and any other
 * value is parsed with a fresh default Gson.
 */
package tv.brid.network

import androidx.annotation.Keep

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import org.json.JSONArray

import tv.brid.domain.Snapshots

@Keep
internal class SnapshotDeserializer : JsonDeserializer<Snapshots> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Snapshots {
        json?.let {
            // Arrays fall through to an empty instance
            if ((it as Any) !is JSONArray && it !is JsonArray) {
                // A fresh Gson has no adapters registered, so parsing does not recurse back into
                // this deserializer.
                return Gson().fromJson(json.toString(), Snapshots::class.java)
            }
        } ?: kotlin.run {
            return Snapshots()
        }
        return Snapshots()
    }

}
