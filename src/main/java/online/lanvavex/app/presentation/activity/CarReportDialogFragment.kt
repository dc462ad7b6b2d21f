package online.lanvavex.app.presentation.activity

import android.net.Uri
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import online.lanvavex.app.DataModels.CarCondition
import online.lanvavex.app.carRejection.PhotoRecyclerViewAdapter

/**
 * The car report's parts that the map screen and the report dialogs share: the host that receives
 * the problems found on a car, and the photo list of the damage-photo dialog.
 */
class CarReportDialogFragment {

    interface CarReportInteractionListener {
        fun setCarProblems(carCondition: CarCondition, images: List<Uri>)
    }

    /**
     * The damage-photo dialog's answers: a photo was removed (the list is already shorter), or
     * more are asked for.
     */
    interface RemovePhotoCallback {
        fun removePhoto(position: Int)

        fun takePhoto()
    }

    /**
     * Shows the photos of the list it is given; removing one takes it out of that list.
     */
    class PhotosAdapter(private val callback: RemovePhotoCallback) : RecyclerView.Adapter<PhotoRecyclerViewAdapter.PhotoViewHolder>() {
        private var dataSet: MutableList<Uri> = mutableListOf()

        fun setDataSet(dataSet: MutableList<Uri>) {
            this.dataSet = dataSet
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PhotoRecyclerViewAdapter.PhotoViewHolder(parent)

        override fun onBindViewHolder(holder: PhotoRecyclerViewAdapter.PhotoViewHolder, position: Int) =
            holder.bind(dataSet[position]) {
                dataSet.removeAt(it)
                notifyItemRemoved(it)
                callback.removePhoto(it)
            }

        override fun getItemCount() = dataSet.size
    }
}
