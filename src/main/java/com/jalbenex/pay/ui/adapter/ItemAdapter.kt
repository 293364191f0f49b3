/*
 * Binds the checkout's channel rows from three parallel lists that are set together. For each row
 * it picks a bundled icon or a Glide-loaded image, and it reports taps through an optional
 * listener.
 */
package com.jalbenex.pay.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalbenex.pay.R

interface ItemClickListener {
    fun onItemClick(view: View, position: Int)
}

// The checkout's channel rows: logo, name and amount at one index each.
class ItemAdapter : RecyclerView.Adapter<ItemAdapter.ViewHolder>() {
    var walletList: List<Any>? = null
    var coinPurseList: List<Any>? = null
    private var logoUrls = listOf<String>()
    private var names = listOf<String>()
    private var amounts = listOf<String>()
    private var itemClickListener: ItemClickListener? = null

    /**
     * The three lists must be the same length. The count comes from names, so if names has 3
     * entries and amounts has 2, binding row 2 throws IndexOutOfBoundsException.
     */
    fun setItems(logoUrls: List<String>, names: List<String>, amounts: List<String>) {
        this.logoUrls = logoUrls
        this.names = names
        this.amounts = amounts
        // Redraws every row, since no finer change is known.
        notifyDataSetChanged()
    }

    fun setItemClickListener(listener: ItemClickListener) {
        itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.tf_pay_item, parent, false))
    }

    override fun getItemCount() = names.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = names[position]
        holder.amount.text = amounts[position]
        // The markers stand for the local icons of the non-card channels; other logos are URLs.
        when (val logo = logoUrls[position]) {
            "wallet" -> holder.logo.setImageResource(R.drawable.tf_wallet)
            "coin_purse" -> holder.logo.setImageResource(R.drawable.tf_coin_purse)
            "wx" -> holder.logo.setImageResource(R.drawable.tf_wx)
            else -> Glide.with(holder.itemView).load(logo).placeholder(R.drawable.sdk_card).into(holder.logo)
        }
        // adapterPosition is read at click time rather than captured at bind, so it follows later
        // moves. It is -1 once the row is gone.
        holder.itemView.setOnClickListener { itemClickListener?.onItemClick(it, holder.adapterPosition) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view is looked up once per holder, not on every bind.
         */
        val logo: ImageView = itemView.findViewById(R.id.iv_logo)
        val name: TextView = itemView.findViewById(R.id.tv_name)
        val amount: TextView = itemView.findViewById(R.id.tv_amount)
    }
}
