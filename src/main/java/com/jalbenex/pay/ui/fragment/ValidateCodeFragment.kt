/*
 * Collects a six-digit SMS code on a custom number keyboard, verifies it, and then submits the
 * payment. The channel details cached under "channel_params" and the cached "seqid" feed every
 * request. The control path is onKeyInput to checkCaptcha, then onCaptchaChecked to submitPayment,
 * and finally onPayResult. A shared CountdownHelper sends ticks to a listener that stores the
 * seconds and posts a message to a main-thread Handler, which redraws the resend label. That
 * listener is registered when the view is created and again after each resend, and it is removed
 * in onDestroyView.
 */
package com.jalbenex.pay.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.CacheMemoryStaticUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.jalbenex.pay.R
import com.jalbenex.pay.contract.view.BusinessCallback
import com.jalbenex.pay.contract.view.PwdRandomCallback
import com.jalbenex.pay.base.TFBaseFragment
import com.jalbenex.pay.presenter.entity.ChannelDetailsData
import com.jalbenex.pay.presenter.entity.TFCheckCaptchaBackBean
import com.jalbenex.pay.presenter.entity.TFCheckCaptchaParamBean
import com.jalbenex.pay.presenter.entity.TFGetCaptchaBackBean
import com.jalbenex.pay.presenter.entity.TFGetCaptchaParamBean
import com.jalbenex.pay.presenter.entity.TFPayBackBean
import com.jalbenex.pay.presenter.imp.PayPresenter
import com.jalbenex.pay.presenter.imp.TFPayCaptchaPresenter
import com.jalbenex.pay.utils.FragmentUtils
import com.jalbenex.pay.utils.PayResultUtils
import com.jalbenex.pay.widget.CountdownHelper
import com.jalbenex.pay.widget.CountdownListener
import com.jalbenex.pay.widget.NumberKeyboardView
import com.jalbenex.pay.widget.dialog.ConfirmDialog
import com.jalbenex.pay.widget.dialog.ConfirmDialogListener
import kotlinx.android.synthetic.main.tf_check_code_fragment.*

class ValidateCodeFragment : TFBaseFragment(), NumberKeyboardView.OnKeyboardListener,
    BusinessCallback, PwdRandomCallback {

    // Latest value passed to onTick; updateTimerView reads it to choose between countdown and
    // resend state.
    private var countdownSeconds: Int = 0
    // Taken from the KEY_REST_TIME argument and used only for the first countdown label.
    private var restTime = 0
    private lateinit var captchaPresenter: TFPayCaptchaPresenter
    private lateinit var payPresenter: PayPresenter
    private lateinit var entity: ChannelDetailsData
    private var dialog: ConfirmDialog? = null
    // onTick only stores the value and posts message 0, so every change to tv_time runs on the
    // main looper.
    private val handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> updateTimerView()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.tf_check_code_fragment,
            container,
            false
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // entity is lateinit, so the cache must already hold "channel_params" before any request
        // builder reads transaction_id from it.
        entity = CacheMemoryStaticUtils.get("channel_params")
        var phone = arguments?.getString("KEY_PARAM_PHONE")
        // Masks only an exactly 11-character number; otherwise send_ok keeps its layout text.
        // Example: "12345678901" gives "123****8901".
        if (!TextUtils.isEmpty(phone) && null != phone && phone.length == 11) {
            // mask the middle four digits of the phone number
            phone = phone.substring(0, 3) + "****" + phone.substring(7)
            send_ok.text = getString(R.string.sent_to_u_phone, phone)
        }
        // Presenters must exist before the keyboard and resend click can trigger requests.
        initPresenters()
        initCountdown()
        view_keyboard.setIOnKeyboardListener(this)
        close_pop.setOnClickListener {
            mActivity.finish()
        }
        // While the countdown runs, updateTimerView sets tv_time unclickable, so this resend only
        // fires once the count reaches zero or below.
        tv_time.setOnClickListener {
            resendCaptcha()
            grid_view.setText("")
        }
    }


    private fun initPresenters() {
        payPresenter = PayPresenter(mActivity, this)
        captchaPresenter = TFPayCaptchaPresenter(mActivity, this)
        attachPresenters(captchaPresenter)
        attachPresenters(payPresenter)
    }

    // If the helper still has seconds left, this shows restTime from the arguments in gray and
    // cancels the helper's timer, then registers the tick listener; otherwise it only registers
    // the listener.
    private fun initCountdown() {
        val countdownHelper = CountdownHelper.getCountdownHelper()
        if (countdownHelper.remainingSeconds() > 0){
            restTime = arguments?.getInt("KEY_REST_TIME") ?: 0
            tv_time.text = getString(R.string.countdown, restTime)
            tv_time.setTextColor(
                ContextCompat.getColor(
                    mActivity, R.color.tfb_font_gray
                )
            )
            CountdownHelper.getCountdownHelper().timer().cancel()
            CountdownHelper.getCountdownHelper().setTimer(null)
            CountdownHelper.getCountdownHelper().setCountdownListener(object : CountdownListener {
                override fun onTick(time: Int) {
                    countdownSeconds = time
                    handler.sendEmptyMessage(0)
                }
            })
        }else{
            CountdownHelper.getCountdownHelper().setCountdownListener(object : CountdownListener {
                override fun onTick(time: Int) {
                    countdownSeconds = time
                    handler.sendEmptyMessage(0)
                }

            })
        }
    }

    private fun resendCaptcha() {
        val request = TFGetCaptchaParamBean().apply {
            // Here seqid is read as an Int with default 0 and widened to Long.
            seqid = CacheMemoryStaticUtils.get("seqid", 0).toLong()
            transaction_id = entity.transaction_id
        }
        captchaPresenter.getCaptcha(request)
    }

    private fun updateTimerView() {
        // The activity?.let skips the redraw when the fragment is no longer attached. A tick of 0
        // or below switches the label to the clickable blue resend state.
        activity?.let { act ->
            if (countdownSeconds <= 0) {
                tv_time.text = act.getString(R.string.re_send_code)
                tv_time.setTextColor(
                    ContextCompat.getColor(
                    mActivity, R.color.tfb_blue)
                )
                tv_time.isClickable = true
            } else {
                tv_time.text =
                    mActivity.getString(R.string.countdown, countdownSeconds)
                tv_time.setTextColor(
                    ContextCompat.getColor(
                        mActivity, R.color.tfb_font_gray
                    )
                )
                tv_time.isClickable = false
            }
        }
    }

    override fun onKeyDelete() {
        val text: Editable =
            grid_view.text ?: return
        // With empty input, start is -1 and nothing is deleted. With "123", start is 2 and only
        // "3" is removed.
        val start: Int = grid_view.length() - 1
        if (start < 0) return else text.delete(start, start + 1)
    }

    override fun onKeyInput(text: String) {
        grid_view.append(text)
        // Verification starts only at exactly six characters. The sixth digit triggers
        // checkCaptcha, while a seventh gives length 7 and does not.
        if (6 == grid_view.length()) {
            checkCaptcha(grid_view.allText)
        }
    }

    private fun checkCaptcha(sms: String) {
        val request = TFCheckCaptchaParamBean().apply {
            // Unlike resendCaptcha, this reads seqid directly as a Long with default 0L.
            seqid = CacheMemoryStaticUtils.get("seqid", 0L)
            this.sms = sms
            transaction_id = entity.transaction_id
        }
        captchaPresenter.checkCaptcha(request)
    }


    // After a successful resend, this re-attaches the tick listener so the label counts again,
    // clears any partly typed code and toasts the server message.
    override fun onCaptchaSent(data: TFGetCaptchaBackBean) {
        registerCountdownListener()
        grid_view.setText("")
        ToastUtils.showShort(data.retMsg)
    }

    private fun registerCountdownListener() {
        CountdownHelper.getCountdownHelper().setCountdownListener(object : CountdownListener {
            override fun onTick(time: Int) {
                countdownSeconds = time
                handler.sendEmptyMessage(0)
            }
        })
    }

    override fun onDestroyView() {
        // The shared countdown outlives this screen, so its tick listener goes with the view.
        CountdownHelper.getCountdownHelper().removeCountdownListener()
        super.onDestroyView()
    }

    // Payment is submitted only after the code check succeeds; the response data itself is not
    // used.
    override fun onCaptchaChecked(data: TFCheckCaptchaBackBean) {
        submitPayment()
    }

    private fun submitPayment() {
        // Here seqid is read as an Int. It is wrapped in a one-entry map and serialized by Gson
        // into the "map" value. For example, seqid 42 becomes {"seqid":"42"}.
        val seqId: Int = CacheMemoryStaticUtils.get("seqid", 0)
        payPresenter.submit(
            mapOf(
                "transaction_id" to entity.transaction_id,
                "trans_channel" to entity.trans_channel,
                "channel_details" to entity.channel_details,
                "map" to GsonUtils.toJson(
                    mapOf(
                        "seqid" to seqId.toString()
                    ),
                    Map::class.java
                )
            )
        )
    }

    // Request failures show a dialog whose confirm button triggers back navigation.
    override fun onRequestFailed(
        retCode: String, retMsg: String
    ) {
        showErrorDialogWithBack(retMsg)
    }

    override fun onPayResult(data: TFPayBackBean) {
        // A trade_state of 3 adds LoadingExtFragment into tf_fragment_container; every other state
        // is handed to the PayResultUtils constructor.
        when (data.trade_state) {
            3 -> {
                FragmentUtils.addFragment(
                    mActivity.supportFragmentManager,
                    LoadingExtFragment(),
                    R.id.tf_fragment_container,
                    false,
                    true
                )
            }
            else -> {
                PayResultUtils(data.trade_state)
            }
        }
    }

    // Clears the code so the user can type it again, and shows a dialog that stays on this screen.
    override fun onBusinessException(errMsg: String) {
        grid_view.setText("")
        showErrorDialog(errMsg)
    }

    private fun showErrorDialog(errMsg: String) {
        // Each call builds a new dialog and replaces the reference held in the dialog field.
        dialog = ConfirmDialog.ConfirmDialogBuilder(mActivity,
            object : ConfirmDialogListener {
                override fun onConfirmClick() {
                    // no action on confirm
                }
            }
        ).setMessage(
            errMsg
        ).setConfirmText(getString(R.string.main_confirm)).build()
        dialog?.show()
    }

    private fun showErrorDialogWithBack(errMsg: String) {
        // Same as showErrorDialog, except that confirming calls onBackPressed on the host
        // activity.
        dialog = ConfirmDialog.ConfirmDialogBuilder(mActivity,
            object : ConfirmDialogListener {
                override fun onConfirmClick() {
                    mActivity.onBackPressed()
                }
            }
        ).setMessage(
            errMsg
        ).setConfirmText(getString(R.string.main_confirm)).build()
        dialog?.show()
    }
}
