/*
 * Wraps the midroll settings found under the JSON key "midroll". In a Parcel it is nothing but the
 * nested MidrollData record.
 */
package tv.brid.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Data(
        @SerializedName("midroll")
        val midrollData: MidrollData,
        ) : Parcelable {
    constructor(parcel: Parcel) : this(
            MidrollData.CREATOR.createFromParcel(parcel)) {
    }

    /**
     * Delegating the whole write keeps this in step with the constructor, which reads back only a
     * MidrollData.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        midrollData.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Data> {
        override fun createFromParcel(parcel: Parcel): Data {
            return Data(parcel)
        }

        override fun newArray(size: Int): Array<Data?> {
            return arrayOfNulls(size)
        }
    }
}
