package tv.brid.domain

import androidx.annotation.Keep
import json.JsonName

@Keep
data class Widevine(
    @JsonName("com.widevine.alpha")
    val widevineAlpha: WidevineAlpha? = null
)
