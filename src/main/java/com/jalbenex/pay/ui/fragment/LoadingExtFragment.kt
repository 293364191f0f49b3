/*
 * Polls the order's pay result. onViewCreated builds and attaches a PayPresenter and queries once,
 * and each processing answer schedules another query a second later. Any other state caches the
 * message under dialog_content and passes the state to PayResultUtils, which tells the host and
 * closes all SDK screens.
 */
package com.jalbenex.pay.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.blankj.utilcode.util.CacheMemoryStaticUtils
import com.jalbenex.pay.base.TFBaseFragment
import com.jalbenex.pay.contract.view.PayResultCallback
import com.jalbenex.pay.presenter.entity.ChannelDetailsData
import com.jalbenex.pay.presenter.entity.TFPayBackBean
import com.jalbenex.pay.presenter.imp.PayPresenter
import com.jalbenex.pay.utils.PayResultUtils

// Asks for the order's state every second while it is processing (3), then reports it.
class LoadingExtFragment : TFBaseFragment(), PayResultCallback {
    private lateinit var payPresenter: PayPresenter
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ProgressBar(inflater.context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        payPresenter = PayPresenter(mActivity, this)
        // Once attached, answers that arrive after this fragment is destroyed are dropped.
        attachPresenters(payPresenter)
        query()
    }

    private fun query() {
        // Reads the transaction_id that TFPayActivity cached. A missing entry throws here.
        payPresenter.queryPayResult(CacheMemoryStaticUtils.get<ChannelDetailsData>("channel_params").transaction_id)
    }

    override fun onPayResult(data: TFPayBackBean) {
        // For answers 3, 3, then 1: two more queries run a second apart, and then "success" is
        // reported.
        if (data.trade_state == 3) {
            handler.postDelayed({ query() }, 1000)
        } else {
            // Cached first because PayResultUtils reads dialog_content for retMsg.
            CacheMemoryStaticUtils.put("dialog_content", data.retMsg)
            PayResultUtils(data.trade_state)
        }
    }
}
