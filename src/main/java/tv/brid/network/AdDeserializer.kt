package tv.brid.network

import androidx.annotation.Keep
import java.lang.reflect.Type
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import org.json.JSONArray
import tv.brid.domain.AdTagVO

/**
 * Only single JSON objects become an AdTagVO; a null input, a JSON array or a JsonArray yields
 * null instead of an exception.
 */
@Keep
internal class AdDeserializer : JsonDeserializer<AdTagVO> {
    override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
    ): AdTagVO? = when {
        json == null -> null
        else -> when {
            (json as Any) is JSONArray || json is JsonArray -> null
            else -> Gson().fromJson(json.toString(), AdTagVO::class.java)
        }
    }
}
