/*
 * Holds the car radar limits as an immutable value and flattens them into a Parcel so they can
 * pass between Android components. writeToParcel writes five fields in a fixed order, with
 * booleans stored as 1 or 0. The Parcel constructor reads them back in the same order and hands
 * the nested RadarTime to its own CREATOR.
 */
package online.lanvavex.app.DataModels.radar

import android.os.Parcel
import android.os.Parcelable

data class SettingsCarRadar(
    val enabled: Boolean = false,
    val maxDistanceMeters: Int = 0,
    val maxRadarsCountPerUser: Int = 0,
    val maxRadarTime: RadarTime = RadarTime(),
    val allowRepeatingRadars: Boolean = false
): Parcelable {
    /**
     * The read order here must match the write order in writeToParcel. Any nonzero int becomes
     * true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readInt(),
        RadarTime.CREATOR.createFromParcel(parcel),
        parcel.readInt() != 0
        ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (enabled) 1 else 0)
        parcel.writeInt(this.maxDistanceMeters)
        parcel.writeInt(this.maxRadarsCountPerUser)
        maxRadarTime.writeToParcel(parcel, flags)
        parcel.writeInt(if (allowRepeatingRadars) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable lookup needs the companion to be named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<SettingsCarRadar> {
        override fun createFromParcel(parcel: Parcel): SettingsCarRadar {
            return SettingsCarRadar(parcel)
        }

        override fun newArray(size: Int): Array<SettingsCarRadar?> {
            return arrayOfNulls(size)
        }
    }
}
