/*
 * Rebuilds a Partner from a Parcel by reading fields in the order Partner.writeToParcel wrote
 * them. This works because Kotlin evaluates the named arguments left to right as written.
 */
package tv.brid.domain

import android.os.Parcel
import android.os.Parcelable

class PartnerCreator : Parcelable.Creator<Partner> {
    override fun createFromParcel(parcel: Parcel): Partner {

        // A nullable Boolean reads its flag and, only when that flag is nonzero, a second int as
        // the value. For example 1,0 gives false, 0 gives null, and any nonzero value gives true.
        return Partner(
            br = parcel.readString(),
            brand = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            bridAdOffset = parcel.readString(),
            bridAdPartner = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            domain_short = parcel.readString(),
            id = parcel.readString(),
            ivt_traffic = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            load_time_ping = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            maxBufferLength = parcel.readString(),
            maxBufferSize = parcel.readString(),
            override = parcel.readString(),
            paid = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            payed = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            program = if (parcel.readInt() == 0) null else Program.CREATOR.createFromParcel(parcel),
            upload = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            urchin = parcel.readString(),
            user_id = parcel.readString(),
            adTagVOS = if (parcel.readInt() != 0) {
                // This runs only after a nonzero list flag. Here the size Partner wrote is read,
                // and a size of 0 gives an empty list.
                val numAdTagVOS: Int = parcel.readInt()
                val adTagVOS: ArrayList<AdTagVO> = ArrayList(numAdTagVOS)
                for (i in 0 until numAdTagVOS) {
                    adTagVOS.add(element = AdTagVO.CREATOR.createFromParcel(parcel))
                }
                adTagVOS
            } else {
                null
            },
            jsonObject = parcel.readString()
        )
    }

    /**
     * Returns an array of the requested size with every slot null.
     */
    override fun newArray(size: Int): Array<Partner?> = Array(size) { null }
}
