/*
 * Holds an organization's id and name and makes them `Parcelable`, so a list of organizations can
 * travel inside a `Bundle`.
 */
package online.lanvavex.app.DataModels

import android.os.Parcel
import android.os.Parcelable

data class AllowedOrganization(
    val id: String = "",
    val name: String = "",
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<AllowedOrganization> {
        override fun createFromParcel(parcel: Parcel): AllowedOrganization {
            // Reads the strings back in the order `writeToParcel` wrote them, id first and then
            // name.
            return AllowedOrganization(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<AllowedOrganization?> {
            return arrayOfNulls(size)
        }
    }
}
