/*
 * Backs a RecyclerView with a card list whose contents this adapter replaces. The only other state
 * is whether a trailing attaching row is shown. Each view type is the layout resource itself, so
 * onCreateViewHolder inflates it directly. Card rows and the attaching row are told apart by
 * position alone. Binding sets the number and the default marker and wires both click listeners
 * for every card row.
 */
package online.lanvavex.app.presentation.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import online.lanvavex.app.DataModels.BankCard
import online.lanvavex.app.R

/**
 * The user's cards, one row each: a tap on the row makes the card the default, its remove button
 * removes it. While a card is being attached a last row shows that.
 */
class BankCardRecyclerViewAdapter(
    private val cards: ArrayList<BankCard>,
    private val listener: OnListItemInteractionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnListItemInteractionListener {
        fun onMakeDefaultClick(bankCard: BankCard)

        fun onRemoveClick(bankCard: BankCard)
    }

    private var attaching = false

    /**
     * Replaces the contents in place, not the reference. The list passed to the constructor is the
     * same object, so it is emptied and refilled too.
     */
    fun updateCards(cards: List<BankCard>) {
        this.cards.clear()
        this.cards.addAll(cards)
        notifyDataSetChanged()
    }

    /**
     * Sets the flag without notifying, so the attaching row appears only at the next refresh, such
     * as an updateCards call.
     */
    fun showCardAttachingProcess() {
        attaching = true
    }

    fun hideCardAttachingProgress() {
        attaching = false
        notifyDataSetChanged()
    }

    /**
     * For example, with 3 cards and attaching on, the count is 4, and position 3 is the attaching
     * row.
     */
    override fun getItemCount() = cards.size + if (attaching) 1 else 0

    override fun getItemViewType(position: Int) = if (position < cards.size) R.layout.item_bank_card else R.layout.item_bank_card_attaching

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The attaching row has nothing to bind.
        if (position >= cards.size) return
        val card = cards[position]
        val row = holder.itemView
        row.findViewById<TextView>(R.id.bankCardNumber).text = card.mBankCardNumber
        // INVISIBLE keeps the marker's space, so the rows line up whether or not a card is the
        // default.
        row.findViewById<View>(R.id.bankCardDefault).visibility = if (card.mIsDefaultCard) View.VISIBLE else View.INVISIBLE
        row.setOnClickListener { listener.onMakeDefaultClick(card) }
        row.findViewById<View>(R.id.bankCardRemove).setOnClickListener { listener.onRemoveClick(card) }
    }
}
