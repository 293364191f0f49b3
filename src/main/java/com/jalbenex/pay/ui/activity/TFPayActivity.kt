/*
 * Acts as the channel-details view itself. onCreate reads the cached sign params and requests them
 * with type 1, so a fresh SDK token is fetched first. A success caches the answer for later
 * screens, and a refusal ends the flow through the host callback.
 */
package com.jalbenex.pay.ui.activity

import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.CacheMemoryStaticUtils
import com.jalbenex.pay.R
import com.jalbenex.pay.api.imp.TFPayFactory
import com.jalbenex.pay.base.TFBaseActivity
import com.jalbenex.pay.contract.view.ChannelDetailsCallback
import com.jalbenex.pay.presenter.entity.ChannelDetailsData
import com.jalbenex.pay.presenter.imp.ChannelDetailsPresenter
import com.jalbenex.pay.ui.fragment.CheckOutFragment
import com.jalbenex.pay.utils.FragmentUtils

/** The checkout that TFPayFactory.pay opens: loads the channel details, then shows CheckOutFragment. */
class TFPayActivity : TFBaseActivity(), ChannelDetailsCallback {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to "" when no sign params are cached. The presenter is never attached, so it
        // is never detached.
        ChannelDetailsPresenter(this, this)
            .requestChannelDetails(CacheMemoryStaticUtils.get("sign_params", ""), 1)
    }

    override fun onChannelDetailsLoaded(data: ChannelDetailsData) {
        // Cached before the fragment is added, so CheckOutFragment and LoadingExtFragment can read
        // channel_params, including transaction_id.
        CacheMemoryStaticUtils.put("channel_params", data)
        FragmentUtils.addFragment(supportFragmentManager, CheckOutFragment(), R.id.tf_fragment_container, false, false)
    }

    // The order could not be opened: the host gets the gateway's answer and the checkout closes.
    override fun onPayError(retCode: String, retMsg: String) {
        TFPayFactory.getInstance().callback.onPayResult(
            Intent().putExtra("retCode", retCode).putExtra("retMsg", retMsg)
        )
        // Only this screen closes here, whereas PayResultUtils closes every SDK screen.
        finish()
    }
}
