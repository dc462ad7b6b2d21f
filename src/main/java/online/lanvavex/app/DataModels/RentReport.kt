/*
 * Holds a rental's totals (money in kops, minutes, run and overrun) and passes them between
 * Android components as a Parcelable, or builds them from JSON with Gson. writeToParcel and
 * Creator.createFromParcel must handle all fourteen values in the same order and with the same
 * types.
 */
package online.lanvavex.app.DataModels

import android.os.Parcel
import android.os.Parcelable

class RentReport(
    val bonusesUsedInKops: Int = 0,
    val driveMinutes: Int = 0,
    val parkMinutes: Int = 0,
    val totalInKops: Int = 0,
    val totalToPay: Int = 0,
    val overrunCost: Int = 0,
    val overrun: Float = 0f,
    val totalOrdersCount: Int = 0,
    val startedOrdersCount: Int = 0,
    val totalRun: Float = 0f,
    val driveTotalInKops: Int = 0,
    val parkTotalInKops: Int  = 0,
    var chooseRatesCostInKops: Int  = 0,
    var ratePacksSumInKops: Int = 0
  ) : Parcelable {

  /**
   * Writes every field in constructor order: overrun and totalRun as floats, the rest as ints, so
   * changing a field's type also needs the matching read changed.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(bonusesUsedInKops)
    parcel.writeInt(driveMinutes)
    parcel.writeInt(parkMinutes)
    parcel.writeInt(totalInKops)
    parcel.writeInt(totalToPay)
    parcel.writeInt(overrunCost)
    parcel.writeFloat(overrun)
    parcel.writeInt(totalOrdersCount)
    parcel.writeInt(startedOrdersCount)
    parcel.writeFloat(totalRun)
    parcel.writeInt(driveTotalInKops)
    parcel.writeInt(parkTotalInKops)
    parcel.writeInt(chooseRatesCostInKops)
    parcel.writeInt(ratePacksSumInKops)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<RentReport> = Creator()

    /**
     * Every constructor parameter has a default, so Gson can use the generated no-argument
     * constructor, and keys missing from the JSON leave their fields at 0.
     */
    fun map(dataStr: String?): RentReport {
      return CarBookingResponseData.gson.fromJson(dataStr, RentReport::class.java)
    }
  }

  class Creator : Parcelable.Creator<RentReport> {
    override fun createFromParcel(parcel: Parcel): RentReport {
      // Read order must match writeToParcel
      return RentReport(
          parcel.readInt(),
          parcel.readInt(),
          parcel.readInt(),
          parcel.readInt(),
          parcel.readInt(),
          parcel.readInt(),
          parcel.readFloat(),
          parcel.readInt(),
          parcel.readInt(),
          parcel.readFloat(),
          parcel.readInt(),
          parcel.readInt(),
          parcel.readInt(),
          parcel.readInt(),
      )
    }

    override fun newArray(size: Int): Array<RentReport?> {
      return arrayOfNulls(size)
    }
  }
}
