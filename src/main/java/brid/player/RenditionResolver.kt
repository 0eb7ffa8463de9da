package brid.player

import java.util.Locale

import tv.brid.domain.Source
import tv.brid.domain.Video

import errors.PlayerException

/**
 * Utility for resolving matching renditions for the video player
 */
class RenditionResolver {

    /**
     * Video whose renditions are resolved.
     */
    private var video: Video? = null

    /**
     * Map of rendition to their displayed labels.
     */
    private val renditionLabels = mapOf(
        "ld" to "240p",
        "sd" to "360p",
        "hsd" to "480p",
        "hd" to "720p",
        "fhd" to "1080p",
        "streaming" to "AUTO",
    )

    /**
     * Returns a label to display the rendition.
     *
     * @return Rendition's user friendly label.
     */
    fun resolveLabel(renditionOption: String): String {
        // Matching ignores case using the root locale; an unknown option gives an empty label.
        return when {
            renditionOption.uppercase(Locale.ROOT) == "LD" -> {
                "240p"
            }
            renditionOption.uppercase(Locale.ROOT) == "SD" -> {
                "360p"
            }
            renditionOption.uppercase(Locale.ROOT) == "HSD" -> {
                "480p"
            }
            renditionOption.uppercase(Locale.ROOT) == "HD" -> {
                "720p"
            }
            renditionOption.uppercase(Locale.ROOT) == "FHD" -> {
                "1080p"
            }
            else -> {
                ""
            }

        }
    }

    /**
     * Determines the default rendition for the media player.
     *
     * @return Label of the default rendition.
     * @throws PlayerException if there is no video or no known rendition.
     */
    fun getCurrentRendition(): String {
        // The check order gives the default: streaming first, then hd, sd, ld, fhd, hsd and dash last,
        // so "AUTO" wins whenever streaming exists.
        val source: Source? = video?.source
        return when {
            source?.streaming != null -> {
                renditionLabels["streaming"]!!
            }
            source?.hd != null -> {
                renditionLabels["hd"]!!
            }
            source?.sd != null -> {
                renditionLabels["sd"]!!
            }
            source?.ld != null -> {
                renditionLabels["ld"]!!
            }
            source?.fhd != null -> {
                renditionLabels["fhd"]!!
            }
            source?.hsd != null -> {
                renditionLabels["hsd"]!!
            }
            // DASH adapts its quality as streaming does.
            source?.dash != null -> renditionLabels["streaming"]!!
            else -> {
                // This also throws when a video is set but its source has none of the seven
                // renditions.
                throw PlayerException(2, "can't get rendition when video is null")
            }
        }
    }

    /**
     * Returns a map of available renditions.
     *
     * @return Map of the available renditions.
     * @throws PlayerException if video returns as null.
     */
    fun getAvailableRenditions(): Map<String, String?> {

        // Returns an empty map when the video exists but has no rendition; throws only when no
        // video is set.
        if (video != null) {
            val options = HashMap<String, String?>()

            if (video?.source?.streaming != null) {
                // The AUTO entry maps to the key "streaming" rather than a URL, unlike the other
                // entries.
                options["AUTO"] = "streaming"
            }
            if (video?.source?.ld != null)
                options[resolveLabel("LD")] = video?.source?.ld
            if (video?.source?.sd != null)
                options[resolveLabel("SD")] = video?.source?.sd
            if (video?.source?.hd != null)
                options[resolveLabel("HD")] = video?.source?.hd
            if (video?.source?.hsd != null)
                options[resolveLabel("HSD")] = video?.source?.hsd
            if (video?.source?.fhd != null)
                options[resolveLabel("FHD")] = video?.source?.fhd

            // Returns a read-only copy, so callers cannot change the working map.
            return options.toMap()
        } else {
            throw PlayerException(2, "can't get rendition when video is null")
        }

    }

    /**
     * Sets the video object to be used for rendition resolution.
     *
     * @param video Video whose renditions are resolved.
     */
    fun setVideo(video: Video?) {
        this.video = video
    }
}
