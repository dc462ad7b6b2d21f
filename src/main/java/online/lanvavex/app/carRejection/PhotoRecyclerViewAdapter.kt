/*
 * Binds each photo Uri from a PhotoProvider into a row through Glide and routes each remove button
 * back to the provider by position. The adapter keeps no list of its own: count and items are read
 * from the provider on every call, so the provider's list is the only source.
 */
package online.lanvavex.app.carRejection

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import online.lanvavex.app.R

/**
 * The strip of photos taken for a report, each with a button that removes it.
 */
class PhotoRecyclerViewAdapter(private val photoProvider: PhotoProvider) : RecyclerView.Adapter<PhotoRecyclerViewAdapter.PhotoViewHolder>() {

    /**
     * remove receives the row's current adapter position; updating the list and notifying the
     * adapter are left to the provider.
     */
    interface PhotoProvider {
        fun getPhotos(): List<Uri>

        fun remove(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PhotoViewHolder(parent)

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) =
        holder.bind(photoProvider.getPhotos()[position], photoProvider::remove)

    override fun getItemCount() = photoProvider.getPhotos().size

    class PhotoViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_photo, parent, false)) {

        fun bind(photo: Uri, remove: (Int) -> Unit) {
            Glide.with(itemView).load(photo).into(itemView.findViewById<ImageView>(R.id.photoImage))
            itemView.findViewById<View>(R.id.photoRemove).setOnClickListener {
                // The position is read at click time, not at bind time, so it stays right after
                // rows above are removed; NO_POSITION during a layout change ignores the click.
                if (adapterPosition != RecyclerView.NO_POSITION) remove(adapterPosition)
            }
        }
    }
}
