/*
 * Rebuilds a Mobile from a Parcel by reading the count that Mobile.writeToParcel wrote, then
 * reading that many AdSource records through AdSource.CREATOR.
 */
package tv.brid.domain

import android.os.Parcel
import android.os.Parcelable

class MobileCreator : Parcelable.Creator<Mobile> {
    override fun createFromParcel(
        parcel: Parcel
    ): Mobile {
        val size: Int = parcel.readInt()
        // The list is presized to the read count, and a count of zero gives an empty list.
        val adSources: MutableList<AdSource> = ArrayList(size)
        for (i in 0 until size) {
            adSources.add(AdSource.CREATOR.createFromParcel(parcel))
        }
        return Mobile(
            adSources = adSources
        )
    }

    override fun newArray(size: Int): Array<Mobile?> = Array(size) { null }
}
