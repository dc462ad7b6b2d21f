package online.lanvavex.app.DataModels

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A photo of damage already reported on a car: its path on the backend and where on the car it is
 * (a code such as "V1A1", or null).
 */
@Parcelize
data class GalleryImage(val url: String = "", val troubleType: String? = null) : Parcelable

/**
 * The backend's list of a car's damage photos.
 */
data class CarPhotos(val images: List<GalleryImage> = emptyList())
