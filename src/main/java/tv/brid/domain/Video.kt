/*
 * Holds one video's metadata as Gson reads it and can copy it across Android components through a
 * Parcel. URL and label lookups check the Source fields in a fixed quality order. A map, built on
 * first use, turns source keys such as "hd" into labels such as "720p". The token from setToken is
 * added as a query suffix only to URLs built by getUrlRendition. writeToParcel and
 * VideoCreator.createFromParcel must move the fields in the same order.
 */
package tv.brid.domain

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class Video(
    val age_gate_id: String? = null,
    val description: String? = null,
    val duration: String? = null,
    val id: Int? = null,
    val image: String? = null,
    val is360: Boolean? = null,
    val liveimage: Boolean? = null,
    val livestream: Boolean? = null,
    val monetize: Boolean? = null,
    val name: String? = null,
    val publish: String? = null,
    val source: Source? = null,
    val snapshots: Snapshots? = null,
    val thumb: String? = null,
    val thumbnail: String? = null,
    val credits: String? = null,
    val tracks: List<Track>? = null,
    val video_background: Boolean? = null,
    val webp: String? = null,
    var channel: Channel? = null,
    @SerializedName("drm_config")
    val drmConfigVO: DrmConfig? = null,
    val origin_video: String? = null,
) : Parcelable {
    /**
     * Stays null until fillRenditionMap runs. Because it is public and mutable, assigning any
     * non-null map from outside stops fillRenditionMap from building its defaults. The getters
     * below then rely on that map having the keys they look up with !!.
     */
    public var renditionMap: HashMap<String, String>? = null
    private var renditionLevelList: ArrayList<String>? = null
    /**
     * Declared in the body, not the constructor, so the data-class equals, hashCode and copy
     * ignore it. writeToParcel does not write it either.
     */
    private var token: String? = null

    /**
     * Must be called before defaultVideoUrl or getBestRenditionUrl is read, since those read token
     * when they build the URL.
     */
    public fun setToken(token: String?) {
        this.token = token
    }

    /**
     * Lazy and runs once: the null check on renditionMap keeps later calls from rebuilding the
     * map. Every getter that indexes the map calls this first.
     */
    private fun fillRenditionMap() {
        if (this.renditionMap == null) {
            this.renditionLevelList = ArrayList()
            this.renditionLevelList?.add("AUTO")
            this.renditionLevelList?.add("1080p")
            this.renditionLevelList?.add("720p")
            this.renditionLevelList?.add("480p")
            this.renditionLevelList?.add("360p")
            this.renditionLevelList?.add("240p")

            // Keys match the TYPE_* constants except "dash", which has no label. For example, "hd"
            // gives "720p" and "streaming" gives "AUTO".
            this.renditionMap = HashMap<String, String>()
            this.renditionMap!!.put("ld", "240p")
            this.renditionMap!!.put("sd", "360p")
            this.renditionMap!!.put("hsd", "480p")
            this.renditionMap!!.put("hd", "720p")
            this.renditionMap!!.put("fhd", "1080p")
            this.renditionMap!!.put("streaming", "AUTO")
        }
    }

    private fun getBestRenditionUrl(): String {
        return when {
            source?.fhd != null -> getUrlRendition(source.fhd, this.token)
            source?.hd != null -> getUrlRendition(source.hd, this.token)
            source?.hsd != null -> getUrlRendition(source.hsd, this.token)
            source?.sd != null -> getUrlRendition(source.sd, this.token)
            source?.ld != null -> getUrlRendition(source.ld, this.token)
            source?.dash != null -> getUrlRendition(source.dash, this.token)
            source?.streaming != null -> getUrlRendition(source.streaming, this.token)
            else -> throw IllegalStateException()
        }
    }

    /**
     * Returns the raw value, with no https prefix and no token added.
     */
    public val dashUrl: String?
        get() {
            return this.source?.dash
        }

    /**
     * The opposite order to getBestRenditionUrl: the lowest quality present wins. For a source with sd
     * and hd this gives "360p". Throws when no progressive URL exists, even if dash or streaming
     * is set.
     */
    public val defaultRendition: String
        get() {
            fillRenditionMap()

            return when {
                source?.ld != null -> renditionMap!!["ld"]!!
                source?.sd != null -> renditionMap!!["sd"]!!
                source?.hsd != null -> renditionMap!!["hsd"]!!
                source?.hd != null -> renditionMap!!["hd"]!!
                source?.fhd != null -> renditionMap!!["fhd"]!!
                else -> throw IllegalArgumentException()
            }
        }

    public val defaultVideoUrl: String?
        get() {
            // A streaming URL comes back exactly as stored, with no token. Only when streaming is
            // absent does the token-bearing best rendition apply, and that call throws if no URL
            // exists at all.
            return if (this.source?.streaming != null) this.source.streaming else this.getBestRenditionUrl()
        }

    // Looks up the source type whose rendition label equals the given one and returns that source's URL.
    public fun getDefaultVideoUrl(rendition: String?): String? {
        fillRenditionMap()

        // first() throws NoSuchElementException when no label matches, for example "144p" or null.
        // "AUTO" gives "streaming".
        val type: String? = renditionMap?.keys?.first { renditionMap!![it].equals(rendition) }

        // The URLs come back raw, without the https prefix or token that getUrlRendition adds.
        // There is no dash branch, because the map has no dash key.
        return when {
            type.equals("sd") -> source?.sd
            type.equals("ld") -> source?.ld
            type.equals("hd") -> source?.hd
            type.equals("fhd") -> source?.fhd
            type.equals("streaming") -> source?.streaming
            type.equals("hsd") -> source?.hsd
            else -> ""
        }
    }

    public val durationFormated: String
        get() {
            // Throws on a null duration or one that is not a whole number of seconds, such as
            // "12.5".
            val totalSeconds: Long = duration!!.toLong()
            val seconds: Long = totalSeconds % 60L
            val minutes: Long = totalSeconds / 60L

            // Hours appear only from 3600 seconds up. "3725" gives 62 minutes and 5 seconds,
            // formatted as "01:02:05". "125" gives "02:05".
            return if (minutes >= 60L) {
                String.format("%02d:%02d:%02d", minutes / 60L, minutes % 60L, seconds)
            } else {
                String.format("%02d:%02d", minutes, seconds)
            }
        }

    /**
     * Streaming wins over every progressive source, so a source with streaming and hd gives
     * "AUTO". A source with only dash throws, since dash has no label.
     */
    public val renditionType: String?
        get() {
            fillRenditionMap()

            return when {
                source?.streaming != null -> renditionMap!!["streaming"]
                source?.fhd != null -> renditionMap!!["fhd"]
                source?.hd != null -> renditionMap!!["hd"]
                source?.hsd != null -> renditionMap!!["hsd"]
                source?.sd != null -> renditionMap!!["sd"]
                source?.ld != null -> renditionMap!!["ld"]
                else -> throw IllegalStateException()
            }
        }

    /**
     * Returns only the suffix, not the whole URL. "v.mp4?a=1" with "t" gives "&t", and "v.mp4"
     * gives "?t".
     */
    public fun getToken(url: String?, token: String?): String {
        val separator: String = if (url != null && url.contains("?")) "&" else "?"
        return StringBuilder().append(separator).append(token).toString()
    }

    public fun getUrlRendition(url: String?, token: String?): String {
        // Protocol-relative URLs get the "https:" scheme. The separator is chosen from the URL as
        // passed in, which is enough because the prefix adds no "?". A null URL gives "" and no
        // token.
        return if (url != null) (if (url.startsWith("//")) "https:$url" else url) + this.getToken(url, token) else ""
    }

    override fun describeContents(): Int {
        // Zero means the parcel carries no file descriptors.
        return 0
    }

    /**
     * Every field is written in exactly the order createFromParcel reads it; adding, removing or
     * reordering one here needs the same change there. Nullable fields are prefixed with an int
     * flag, 0 for null and 1 for present. renditionMap, renditionLevelList and token
     * are not written, so a copied Video loses the token.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(age_gate_id)
        out.writeString(description)
        out.writeString(duration)
        if (this.id == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(this.id)
        }

        out.writeString(this.image)
        if (this.is360 == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // After the presence flag, the value is stored as 1 or 0, so null, false and true stay
            // three distinct states.
            out.writeInt(if (this.is360) 1 else 0)
        }

        if (this.liveimage == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (this.liveimage) 1 else 0)
        }

        if (this.livestream == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (this.livestream) 1 else 0)
        }

        if (this.monetize == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (this.monetize) 1 else 0)
        }

        out.writeString(this.name)
        out.writeString(this.publish)
        if (this.source == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // Source writes its own fields inline here. The reader must hand the same Parcel
            // position to Source.CREATOR.
            this.source.writeToParcel(out, flags)
        }

        if (this.snapshots == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            this.snapshots.writeToParcel(out, flags)
        }

        out.writeString(this.thumb)
        out.writeString(this.thumbnail)
        out.writeString(this.credits)
        if (this.tracks == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The size goes before the elements so the reader knows how many Track records to read
            // back.
            out.writeInt(this.tracks.size)
            for (track in this.tracks) {
                track.writeToParcel(out, flags)
            }
        }

        if (this.video_background == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (this.video_background) 1 else 0)
        }

        out.writeString(this.webp)
        if (this.channel == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // channel is a var, so Kotlin cannot smart-cast it after the null check and needs !!
            // here.
            this.channel!!.writeToParcel(out, flags)
        }

        // writeValue adds a type tag and handles null itself, so no presence flag is needed. The
        // reader must use readValue with a class loader that can find DrmConfig.
        out.writeValue(this.drmConfigVO)
        out.writeString(origin_video)
    }

    companion object {
        public const val TYPE_LD: String = "ld"
        public const val TYPE_SD: String = "sd"
        public const val TYPE_HSD: String = "hsd"
        public const val TYPE_HD: String = "hd"
        public const val TYPE_FHD: String = "fhd"
        public const val TYPE_STREAMING: String = "streaming"
        public const val TYPE_DASH: String = "dash"
        private const val URL_PATTERN: String =
            "^(https?|ftp)?:?//[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]"
        @JvmField
        public val CREATOR: Parcelable.Creator<Video> = VideoCreator()
    }

    /**
     * Reads a Video back field by field, using the same presence flags and order as writeToParcel.
     */
    class VideoCreator : Parcelable.Creator<Video> {
        override fun createFromParcel(parcel: Parcel): Video {
            val ageGateId: String? = parcel.readString()
            val description: String? = parcel.readString()
            val duration: String? = parcel.readString()
            var id: Int?
            if (parcel.readInt() == 0) {
                id = null
            } else {
                id = parcel.readInt()
            }

            val image: String? = parcel.readString()
            var is360: Boolean?
            if (parcel.readInt() == 0) {
                is360 = null
            } else {
                is360 = parcel.readInt() != 0
            }

            var liveimage: Boolean?
            if (parcel.readInt() == 0) {
                liveimage = null
            } else {
                liveimage = parcel.readInt() != 0
            }

            var livestream: Boolean?
            if (parcel.readInt() == 0) {
                livestream = null
            } else {
                livestream = parcel.readInt() != 0
            }

            var monetize: Boolean?
            if (parcel.readInt() == 0) {
                monetize = null
            } else {
                monetize = parcel.readInt() != 0
            }

            val name: String? = parcel.readString()
            val publish: String? = parcel.readString()
            var source: Source? = null
            if (parcel.readInt() != 0) {
                source = Source.CREATOR.createFromParcel(parcel)
            }

            var snapshots: Snapshots? = null
            if (parcel.readInt() != 0) {
                snapshots = Snapshots.CREATOR.createFromParcel(parcel)
            }

            val thumb: String? = parcel.readString()
            val thumbnail: String? = parcel.readString()
            val credits: String? = parcel.readString()
            var tracks: MutableList<Track>? = null
            if (parcel.readInt() != 0) {
                val count: Int = parcel.readInt()
                // count is the size written by writeToParcel. It sets the list's starting capacity
                // and how many Track records are read.
                val trackList = ArrayList<Track>(count)

                for (index in 0 until count) {
                    trackList.add(Track.CREATOR.createFromParcel(parcel))
                }

                tracks = trackList
            }

            var videoBackground: Boolean?
            if (parcel.readInt() == 0) {
                videoBackground = null
            } else {
                videoBackground = parcel.readInt() != 0
            }

            val webp: String? = parcel.readString()
            var channel: Channel? = null
            if (parcel.readInt() != 0) {
                channel = Channel.CREATOR.createFromParcel(parcel)
            }

            // Video's class loader is passed so the tagged value can be turned back into a
            // DrmConfig.
            val drmConfigVO: DrmConfig? = parcel.readValue(Video::class.java.classLoader) as DrmConfig?
            val origin_video = parcel.readString()


            // The result has no token, a null renditionMap and the default list, since none of
            // these are parcelled. setToken must be called again before URLs that need the token
            // are built.
            return Video(
                age_gate_id = ageGateId,
                description = description,
                duration = duration,
                id = id,
                image = image,
                is360 = is360,
                liveimage = liveimage,
                livestream = livestream,
                monetize = monetize,
                name = name,
                publish = publish,
                source = source,
                snapshots = snapshots,
                thumb = thumb,
                thumbnail = thumbnail,
                credits = credits,
                tracks = tracks,
                video_background = videoBackground,
                webp = webp,
                channel = channel,
                drmConfigVO = drmConfigVO,
                origin_video = origin_video
            )
        }

        override fun newArray(size: Int): Array<Video?> {
            // Meets the Parcelable.Creator contract: a typed array of the given size, with every
            // slot null.
            return arrayOfNulls<Video>(size)
        }
    }
}
