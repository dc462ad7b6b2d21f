/*
 * Shows the registration chat as a list whose rows are built from ChatItem values. Assigning items
 * diffs the old and new lists, pushes the changes to the RecyclerView and scrolls the activity.
 * Each row's view type is the ordinal of its item type, items bind themselves to holders, and a
 * holder's subscriptions are cleared whenever its view leaves the window.
 */
package online.lanvavex.app.presentation.activity.chatRegistration

import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import kotlin.properties.Delegates

class ChatItemAdapter(
    private val activity: ChatRegistrationActivity
) : RecyclerView.Adapter<ChatRegistrationActivity.Holder>() {
    /**
     * Both diff callbacks use plain equality, so a changed item counts as a removal plus an
     * insertion rather than an update in place.
     */
    var items: List<ChatRegistrationActivity.ChatItem> by Delegates.observable(emptyList()) { _, old, new ->
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = old.size

            override fun getNewListSize(): Int = new.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                old[oldItemPosition] == new[newItemPosition]

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                old[oldItemPosition] == new[newItemPosition]
        }).dispatchUpdatesTo(this)
        activity.scrollToBottom(0)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type.ordinal
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ChatRegistrationActivity.Holder {
        // Reverses getItemViewType, so ordinals must line up with ItemType declaration order; for
        // example, view type 2 gives the third declared type.
        val type = ChatRegistrationActivity.ItemType.values()[viewType]
        return type.newHolder(activity.layoutInflater.inflate(type.layout, viewGroup, false))
    }

    override fun onBindViewHolder(holder: ChatRegistrationActivity.Holder, position: Int) {
        items[position].bind(holder, activity)
    }

    override fun onViewAttachedToWindow(holder: ChatRegistrationActivity.Holder) {
        super.onViewAttachedToWindow(holder)
        // Lets the item restart its subscriptions each time the view is shown again. A holder with
        // no position (its item being removed, or updates pending) has no item to restart.
        items.getOrNull(holder.adapterPosition)?.onViewAttachedToWindow(holder, activity)
    }

    override fun onViewDetachedFromWindow(holder: ChatRegistrationActivity.Holder) {
        holder.compositeDisposable.clear()
        super.onViewDetachedFromWindow(holder)
    }
}
