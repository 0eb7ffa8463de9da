package tv.brid.network

import androidx.annotation.Keep
import java.lang.reflect.Type
import oi.h_2
import oi.i_2
import oi.j_2
import oi.k_2
import org.json.JSONArray
import tv.brid.domain.AdTagVO

/**
 * Only single JSON objects become an AdTagVO; a null input, a JSON array or an h_2 value yields
 * null instead of an exception.
 */
@Keep
internal class AdDeserializer : j_2<AdTagVO> {
    override fun deserialize(
            json: k_2?,
            typeOfT: Type?,
            context: i_2?
    ): AdTagVO? = when {
        json == null -> null
        else -> when {
            (json as Any) is JSONArray || json is h_2 -> null
            else -> oi.e_2().h(json.toString(), AdTagVO::class.java)
        }
    }
}
