/*
 * Shows the quick-pay cards from cached channel parameters in a list that ends with an add-card
 * row, and pops itself off the back stack when cancel is tapped.
 */
package com.jalbenex.pay.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.CacheMemoryStaticUtils
import com.jalbenex.pay.R
import com.jalbenex.pay.base.TFBaseFragment
import com.jalbenex.pay.presenter.entity.ChannelDetailsData
import com.jalbenex.pay.ui.adapter.CardAdapter

internal class CardListFragment : TFBaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.tf_fragment_card_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadCardList()
    }

    private fun loadCardList() {
        // The cached channel_params entry must already be set before this view is created.
        val channelDetailsData: ChannelDetailsData =
            CacheMemoryStaticUtils.get("channel_params")
        requireView().findViewById<ImageButton>(R.id.btn_cancel).setOnClickListener {
            mActivity.supportFragmentManager.popBackStack()
        }
        // Stores the add-card URL for other code to read; it is null when quick_pay is missing.
        CacheMemoryStaticUtils.put(
            "KEY_ADD_CARD",
            channelDetailsData.channel_details.quick_pay?.addCardUrl
        )
        // The !! throws a NullPointerException when quick_pay or its card list is null.
        val adapter = CardAdapter(channelDetailsData.channel_details.quick_pay?.cardInfoList!!)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.adapter = adapter
    }
}
