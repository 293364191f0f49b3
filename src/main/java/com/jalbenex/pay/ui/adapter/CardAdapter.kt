/*
 * Lists the user's cards for selection, followed by one add-card row. Each card row shows a title,
 * a bank logo loaded by Glide and a checkbox, and rows whose useable value is 1 are dimmed and
 * marked not supported. Tapping a usable card stores its index in memory under KEY_CARD_SELECTED,
 * sends a local broadcast with that action and redraws every row so only the chosen one is
 * checked. The starting selection is read from the same cache, so it carries over to later adapter
 * instances.
 */
package com.jalbenex.pay.ui.adapter

import android.content.Intent
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.CacheMemoryStaticUtils
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.jalbenex.pay.R
import com.jalbenex.pay.presenter.entity.CardInfo
import com.jalbenex.pay.utils.TFCardStringUtil

internal class CardAdapter(private val listCardInfo: List<CardInfo>) :
    RecyclerView.Adapter<CardAdapter.ViewHolder>() {
    /**
     * Starts from the cached index, or 0 when none was stored, so the first card appears checked
     * until the user picks another.
     */
    private var selectedPosition: Int? = CacheMemoryStaticUtils.get<Int>("KEY_CARD_SELECTED", 0)
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.tf_other_cards_item, viewGroup, false)
        return ViewHolder(view)
    }

    /**
     * With three cards this returns 4, and position 3 is the add-card row.
     */
    override fun getItemCount(): Int {
        return listCardInfo.size + 1
        // 后面的+1是添加银行卡用的
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The extra last row is the add-card entry. Recycled card views may show the not-supported
        // label, be dimmed, have a bank logo still loading or carry a card's click handler, so all
        // of these are reset here.
        if (position == listCardInfo.size) {
            viewHolder.notSupportText.visibility = View.GONE
            viewHolder.itemView.alpha = 1.0f
            viewHolder.payText.text = StringUtils.getString(R.string.add_card)
            Glide.with(viewHolder.itemView).clear(viewHolder.bankIcon)
            viewHolder.bankIcon.setImageResource(R.drawable.sdk_card)
            viewHolder.selectedIcon.setImageResource(R.drawable.comp_arrow)
            viewHolder.itemView.setOnClickListener { }
        } else {
            bindCardItem(viewHolder)
        }
    }

    private fun bindCardItem(holder: ViewHolder) {
        // Uses the holder's current adapter position rather than the bound position, and the click
        // handler reads it again at tap time.
        val cardInfo = listCardInfo[holder.adapterPosition]
        val cardTitle = TFCardStringUtil.getCardTitle(cardInfo.bankName, cardInfo.cardType.toInt(), cardInfo.cardNo)
        holder.payText.text = cardTitle
        Glide.with(holder.itemView)
            .load(cardInfo.bankLogoUrl)
            .placeholder(R.drawable.sdk_card)
            .into(holder.bankIcon)

        if (selectedPosition == null || selectedPosition != holder.adapterPosition) {
            holder.selectedIcon.setImageResource(R.drawable.comp_checkbox_normal)
        } else {
            holder.selectedIcon.setImageResource(R.drawable.comp_checkbox_selected)
        }

        if (cardInfo.useable.toInt() == 0) {
            holder.itemView.alpha = 1.0f
            holder.itemView.isClickable = true
            holder.notSupportText.visibility = View.GONE
        } else if (cardInfo.useable.toInt() == 1) {
            holder.itemView.alpha = 0.5f
            holder.itemView.isClickable = false
            holder.notSupportText.visibility = View.VISIBLE
        }
        // Setting a click listener makes the view clickable again, so the useable check inside the
        // handler is what keeps a dimmed row from being selected.
        holder.itemView.setOnClickListener {
            if (cardInfo.useable.toInt() == 0) {
                selectedPosition = holder.adapterPosition
                CacheMemoryStaticUtils.put("KEY_CARD_SELECTED", holder.adapterPosition)
                val intent = Intent()
                intent.action = "KEY_CARD_SELECTED"
                // The intent carries no extras, so listeners learn the chosen index only from the
                // cache entry written above.
                LocalBroadcastManager
                    .getInstance(holder.itemView.context)
                    .sendBroadcast(intent)
                // Rebinds every row so the previously checked card switches back to the normal
                // checkbox.
                notifyDataSetChanged()
                Handler().postDelayed({ }, 200)
            }
        }
    }

    internal inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val payText: TextView = itemView.findViewById(R.id.tv_pay)
        val notSupportText: TextView = itemView.findViewById(R.id.tv_not_support_card)
        val bankIcon: ImageView = itemView.findViewById(R.id.bank_icon)
        val selectedIcon: ImageView = itemView.findViewById(R.id.iv_selected)
    }
}
