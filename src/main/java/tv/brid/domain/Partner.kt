/*
 * Carries partner settings with every field nullable and writes them to a Parcel in a fixed order
 * that PartnerCreator reads back field by field. Each nullable Boolean, the Program and the ad tag
 * list is preceded by an int flag, 0 for null and 1 for present. Strings rely on the Parcel's own
 * null handling. mobileAdTags builds a fresh list of ad tags from the program's mobile entries.
 */
package tv.brid.domain

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class Partner(
    val br: String? = null,
    val brand: Boolean? = null,
    val bridAdOffset: String? = null,
    val bridAdPartner: Boolean? = null,
    val domain_short: String? = null,
    val id: String? = null,
    val ivt_traffic: Boolean? = null,
    val load_time_ping: Boolean? = null,
    val maxBufferLength: String? = null,
    val maxBufferSize: String? = null,
    val override: String? = null,
    val paid: Boolean? = null,
    val payed: Boolean? = null,
    val program: Program? = null,
    val upload: Boolean? = null,
    val urchin: String? = null,
    val user_id: String? = null,
    val adTagVOS: ArrayList<AdTagVO>? = null,
    val jsonObject: String? = null
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(br)
        // Each Boolean takes one or two ints: brand=false writes 1,0, while brand=null writes only
        // 0, so the reader must read the second int only after a nonzero flag.
        if (brand == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (brand) 1 else 0)
        }
        out.writeString(bridAdOffset)
        if (bridAdPartner == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (bridAdPartner) 1 else 0)
        }
        out.writeString(domain_short)
        out.writeString(id)
        if (ivt_traffic == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (ivt_traffic) 1 else 0)
        }
        if (load_time_ping == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (load_time_ping) 1 else 0)
        }
        out.writeString(maxBufferLength)
        out.writeString(maxBufferSize)
        out.writeString(override)
        if (paid == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (paid) 1 else 0)
        }
        if (payed == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (payed) 1 else 0)
        }
        // After its flag, program writes its own layout, which PartnerCreator reads with
        // Program.CREATOR.
        if (program == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            program.writeToParcel(out, flags)
        }
        if (upload == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (upload) 1 else 0)
        }
        out.writeString(urchin)
        out.writeString(user_id)
        if (adTagVOS == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // With two tags this writes 1, 2 and then both records. An empty list writes 1, 0 and
            // reads back as an empty list, not null.
            out.writeInt(adTagVOS.size)
            for (adTagVO: AdTagVO in adTagVOS) {
                adTagVO.writeToParcel(out, flags)
            }
        }
        // jsonObject is written last, and any field added or reordered here needs the same change
        // in PartnerCreator.
        out.writeString(jsonObject)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Partner> = PartnerCreator()
    }

    /**
     * Returns null when program?.mobile is null. Otherwise it copies each entry into a new AdTagVO
     * built from id, name and url only, so any other constructor parameters take their defaults.
     */
    val mobileAdTags: ArrayList<AdTagVO>?
        get() {
            val mobile: List<AdTagVO> = program?.mobile ?: return null
            val ads = ArrayList<AdTagVO>(mobile.size)
            for (source: AdTagVO in mobile) {
                ads.add(element = AdTagVO(id = source.id, name = source.name, url = source.url))
            }
            return ads
        }
}
