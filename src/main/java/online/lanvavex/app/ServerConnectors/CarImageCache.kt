package online.lanvavex.app.ServerConnectors

import android.widget.ImageView
import com.bumptech.glide.Glide
import online.lanvavex.app.Constants

/**
 * Shows a car model's picture from the backend; Glide keeps each picture, so a model's picture is
 * fetched once.
 */
object CarImageCache {
    @JvmStatic
    fun setCarImage(modelImageId: String?, imageView: ImageView) {
        if (modelImageId.isNullOrEmpty()) return
        Glide.with(imageView).load(Constants.getImageUrl(modelImageId)).into(imageView)
    }
}
