/*
 * A search duration in days, hours and minutes, each zero by default, that can be passed in a
 * Parcel.
 */
package online.lanvavex.app.DataModels.radar

import android.os.Parcel
import android.os.Parcelable

data class RadarTime(val days: Int = 0, val hours: Int = 0, val minutes: Int = 0) : Parcelable {
    /**
     * Writes days, hours, minutes in this order; createFromParcel reads them back in the same
     * order, so the two must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(days)
        parcel.writeInt(hours)
        parcel.writeInt(minutes)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RadarTime> {
        override fun createFromParcel(parcel: Parcel): RadarTime = RadarTime(parcel.readInt(), parcel.readInt(), parcel.readInt())

        override fun newArray(size: Int): Array<RadarTime?> = arrayOfNulls(size)
    }
}
