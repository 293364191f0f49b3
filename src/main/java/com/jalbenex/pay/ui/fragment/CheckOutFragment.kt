/*
 * Runs the checkout step of a payment flow: it reads the channel details cached under
 * "channel_params", shows the available payment options in a list, and takes the user through
 * password entry, the password check and payment. Password entry starts two requests, one for a
 * server random and one for a help-page URL. The secure keyboard's delegator then submits the
 * encrypted password, and the check result either opens SMS verification or calls submitPayment.
 * Five presenters report back through the callback interfaces this class implements, so entity,
 * seqId, serverRandom and pageUrl are filled by those callbacks and read by later steps. Card
 * selections and added cards arrive as local broadcasts, and each one re-renders the list through
 * updateCards.
 */
package com.jalbenex.pay.ui.fragment

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.CacheMemoryStaticUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.cfca.mobile.sipedit.grid.GridSipEditText
import com.cfca.mobile.sipedit.grid.GridSipEditTextDelegator
import com.jalbenex.pay.R
import com.jalbenex.pay.contract.view.PayResultCallback
import com.jalbenex.pay.contract.view.PageUrlCallback
import com.jalbenex.pay.contract.view.CheckPwdCallback
import com.jalbenex.pay.contract.view.ChannelDetailsCallback
import com.jalbenex.pay.contract.view.PwdRandomCallback
import com.jalbenex.pay.api.imp.TFPayFactory
import com.jalbenex.pay.base.TFBaseFragment
import com.jalbenex.pay.broadcast.BroadcastListener
import com.jalbenex.pay.broadcast.LocalBroadcastReceiver
import com.jalbenex.pay.presenter.entity.ChannelDetailsData
import com.jalbenex.pay.presenter.entity.TFCheckPwdBackBean
import com.jalbenex.pay.presenter.entity.TFCheckPwdParamBean
import com.jalbenex.pay.presenter.entity.TFGetPageUrlBackBean
import com.jalbenex.pay.presenter.entity.TFPayBackBean
import com.jalbenex.pay.presenter.entity.TFPwdRandomBean
import com.jalbenex.pay.presenter.imp.ChannelDetailsPresenter
import com.jalbenex.pay.presenter.imp.PayPresenter
import com.jalbenex.pay.presenter.imp.TFInnerPagePresenter
import com.jalbenex.pay.presenter.imp.TFPayPwdPresenter
import com.jalbenex.pay.presenter.imp.TFPwdKeyboardRandomPresenter
import com.jalbenex.pay.ui.activity.LoadingActivity
import com.jalbenex.pay.ui.activity.SmsActivity
import com.jalbenex.pay.ui.adapter.ItemAdapter
import com.jalbenex.pay.ui.adapter.ItemClickListener
import com.jalbenex.pay.utils.DialogManager
import com.jalbenex.pay.utils.DialogUtils
import com.jalbenex.pay.utils.FragmentUtils
import com.jalbenex.pay.utils.PasswordKeyboardUtils
import com.jalbenex.pay.utils.PayResultUtils
import com.jalbenex.pay.utils.TFCardStringUtil
import com.jalbenex.pay.utils.wx.WeChatUtils
import com.jalbenex.pay.utils.wx.WxPayUtils
import com.jalbenex.pay.widget.dialog.ConfirmDialog.ConfirmDialogBuilder
import com.jalbenex.pay.widget.dialog.ConfirmDialogListener
import com.jalbenex.pay.widget.web.WebActivity
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import kotlinx.android.synthetic.main.tf_fragment_check_out.*

class CheckOutFragment : TFBaseFragment(),
    ChannelDetailsCallback, PwdRandomCallback, CheckPwdCallback, PayResultCallback,
    PageUrlCallback {
    // The presenters are created in initPresenters before initViews runs, because initViews can
    // already call keyboardRandomPresenter and urlPresenter through initPasswordInput.
    private lateinit var keyboardRandomPresenter: TFPwdKeyboardRandomPresenter
    private lateinit var checkPwdPresenter: TFPayPwdPresenter
    private lateinit var payPresenter: PayPresenter
    private lateinit var urlPresenter: TFInnerPagePresenter
    private lateinit var channelDetailsPresenter: ChannelDetailsPresenter
    // This is the sequence id of the quick-pay card at the selected index, or 0 when that card
    // doesn't exist. updateCards sets it, and both the password check and the payment request send
    // it.
    private var seqId = 0
    // onRandomReceived sets this and hands the same value to the keyboard, so submitPassword sends
    // the value the keyboard was given.
    private var serverRandom = ""
    // onPageUrlReceived fills this. The error dialog's cancel action opens whatever it holds at
    // click time.
    private var pageUrl = ""
    // This is first read from the cache in initViews and replaced in onChannelDetailsLoaded, so
    // every method reads the latest details through this field.
    private lateinit var entity: ChannelDetailsData

    // The instance is kept so that onDestroyView can unregister the same receiver it registered.
    private lateinit var broadcastReceiver: LocalBroadcastReceiver
    // updateCards sets this only when a quick_pay section exists; otherwise it keeps its previous
    // value, which starts as true. When it is false, completing the password only shows the
    // add-card toast.
    private var cardAvailable = true

    // Builds the password-check request from the keyboard's encrypted data, the stored
    // serverRandom, the entity's channel and transaction ids, and the selected seqId. The answer
    // comes back in onCheckPwdResult.
    private fun submitPassword() {
        val encryptData = pwd_input.encryptData
        val params: TFCheckPwdParamBean = TFCheckPwdParamBean()
        params.clientRandom = encryptData.b()
        params.serverRandom = serverRandom
        params.encryptedValue = encryptData.a()
        params.trans_channel = entity.trans_channel
        params.transaction_id = entity.transaction_id
        params.seqid = seqId
        checkPwdPresenter.checkPassword(params)
    }

    // Shows content in a two-button dialog. Only the cancel action has behaviour here: it opens
    // pageUrl in WebActivity.
    private fun showErrorDialog(content: String) {
        ConfirmDialogBuilder(
            mActivity,
            object : ConfirmDialogListener {
                override fun onCancelClick() {
                    super.onCancelClick()
                    WebActivity.start(mActivity, pageUrl)
                }
            })
            .setContent(content)
            .setLeftText(getString(R.string.btn_forget_pwd))
            .setRightText(getString(R.string.main_confirm))
            .build()
            .show()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.tf_fragment_check_out, container, false)
    }

    // The order matters: presenters must exist before initViews, which may start requests straight
    // away.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPresenters()
        initViews()
    }

    private fun initViews() {
        // Precondition: a ChannelDetailsData must already be cached under "channel_params", or
        // this cast fails.
        entity =
            CacheMemoryStaticUtils.get("channel_params") as ChannelDetailsData

        // Cancel reports retCode "cancel" with a localized message through the factory's callback,
        // then finishes the host activity.
        btn_cancel.setOnClickListener {
            val intent = Intent()
            intent.putExtra("retCode", "cancel")
            intent.putExtra("retMsg", StringUtils.getString(R.string.sdk_pay_cancel))
            TFPayFactory.getInstance().callback.onPayResult(intent)
            mActivity.finish()
        }
        // For the wx channel, the keyboard is hidden and a confirm button is shown. On click,
        // pwd_checked "N" switches to password entry, and any other value pays directly with no
        // password. Every other channel starts password entry at once.
        if (entity.trans_channel == "wx") {
            pwd_input.visibility = View.INVISIBLE
            btn_confirm.visibility = View.VISIBLE
            pwd_input.h()
            btn_confirm.setOnClickListener {
                if ("N" == entity.pwd_checked) {
                    pwd_input.visibility = View.VISIBLE
                    btn_confirm.visibility = View.INVISIBLE
                    initPasswordInput()
                } else {
                    submitPayment()
                }
            }
        } else {
            initPasswordInput()
        }

        // 重置选中的卡片索引并更新卡片展示
        CacheMemoryStaticUtils.remove("KEY_CARD_SELECTED")
        // Clearing the cached selection and rendering index 0 matches the broadcast handler, which
        // reads the same key with 0 as its default.
        updateCards(0)

        // 注册广播接收器
        registerCardReceiver()

        // 检查元素完整性并显示提示
        checkElementUrl()
    }

    // seqId is serialised to a JSON string and nested under "map", so seqId 12 gives map =
    // {"seqid":"12"}, a string value rather than a nested object. The result arrives in
    // onPayResult.
    private fun submitPayment() {
        val transChannel = entity.trans_channel
        val channelDetails = entity.channel_details
        val map = GsonUtils.toJson(mapOf("seqid" to "$seqId"), Map::class.java)
        val data = mapOf(
            "transaction_id" to entity.transaction_id,
            "trans_channel" to transChannel,
            "channel_details" to channelDetails,
            "map" to map
        )

        payPresenter.pay(data)
    }

    // Handles two actions. A card selection re-renders the list using the index cached under
    // "KEY_CARD_SELECTED" (0 if absent). Any other action, here only ADD_CARD_SUCCESS, re-requests
    // channel details with the cached sign params and 2, and the answer lands in
    // onChannelDetailsLoaded.
    private fun registerCardReceiver() {
        LocalBroadcastManager.getInstance(mActivity).apply {
            val filter = IntentFilter().apply {
                addAction("KEY_CARD_SELECTED")
                addAction("android.intent.action.ADD_CARD_SUCCESS")
            }
            broadcastReceiver = LocalBroadcastReceiver(object : BroadcastListener {
                override fun onReceive(intent: Intent) {
                    if (intent.action == "KEY_CARD_SELECTED") {
                        val index =
                            CacheMemoryStaticUtils.get<Int>("KEY_CARD_SELECTED", 0)
                        updateCards(index)
                    } else {
                        channelDetailsPresenter.requestChannelDetails(
                            CacheMemoryStaticUtils.get("sign_params", ""), 2
                        )
                    }
                }
            })
            registerReceiver(broadcastReceiver, filter)
        }
    }

    // Each presenter gets the host activity and this fragment, which implements the matching
    // callback interface.
    private fun initPresenters() {
        keyboardRandomPresenter = TFPwdKeyboardRandomPresenter(mActivity, this)
        checkPwdPresenter = TFPayPwdPresenter(mActivity, this)
        payPresenter = PayPresenter(mActivity, this)
        urlPresenter = TFInnerPagePresenter(mActivity, this)
        channelDetailsPresenter = ChannelDetailsPresenter(mActivity, this)
    }

    // Resets IS_PAY_FAILURE_UPDATE_INFO to false and caches element_complete and element_url. When
    // the elements are incomplete, a notification offers to open element_url; cancelling it does
    // nothing.
    private fun checkElementUrl() {
        CacheMemoryStaticUtils.put("IS_PAY_FAILURE_UPDATE_INFO", false)
        val elementComplete = entity.element_complete
        CacheMemoryStaticUtils.put("element_complete", elementComplete)
        CacheMemoryStaticUtils.put("element_url", entity.element_url)
        if (!elementComplete) {
            val elementData = entity.element_data
            val elementUrl = entity.element_url

            // 逻辑：检查元素完整性
            DialogManager.getInstance().showNotification(
                mActivity,
                elementData,
                object : DialogManager.Callback {
                    override fun onConfirm() {
                        WebActivity.start(mActivity, elementUrl)
                    }

                    override fun onCancel() {
                    }
                })
        }
    }

    // Starts the server-random and page-URL requests and then sets up the keyboard. The delegator
    // callback submits the password when cardAvailable is true and otherwise only asks the user to
    // add a card.
    private fun initPasswordInput() {
        keyboardRandomPresenter.requestServerRandom()

        // 请求内置页面 URL
        val params = mutableMapOf<String, String>()
        val transactionId = entity.transaction_id
        val signParams = CacheMemoryStaticUtils.get<String>("sign_params", "")
        params["transaction_id"] = transactionId
        params["sign_params"] = signParams
        urlPresenter.requestPageUrl(params)

        // 初始化并显示密码键盘
        PasswordKeyboardUtils.initKeyboard(pwd_input)
        pwd_input.m()
        pwd_input.setGridSipEditTextDelegator(object : GridSipEditTextDelegator() {
            override fun b(input: GridSipEditText?) {
                if (cardAvailable) {
                    submitPassword()
                } else {
                    ToastUtils.showShort(R.string.please_add_card)
                }
            }
        })
    }

    override fun onDestroyView() {
        // The receiver is registered in onViewCreated, so this unregistration pairs with that
        // registration.
        LocalBroadcastManager.getInstance(mActivity)
            .unregisterReceiver(broadcastReceiver)

        super.onDestroyView()
    }

    // Rebuilds a new adapter on every call. It adds one row per present section, in the order
    // wallet, coin_purse, quick_pay, wx, keeping the three lists the same length. Only the
    // quick_pay row depends on cardIndex. For example, with wallet and quick_pay present and card
    // 1 usable, the names become the wallet alias followed by the card title from
    // TFCardStringUtil.
    private fun updateCards(cardIndex: Int) {
        tv_company.text = entity.short_name
        tv_prices.text = entity.total_fee

        // 准备卡片数据
        val logoUrls = mutableListOf<String>()
        val bankNames = mutableListOf<String>()
        val amounts = mutableListOf<String>()
        val adapter = ItemAdapter()

        // 如果 wallet 不为空
        entity.channel_details.wallet?.let {
            logoUrls.add("wallet")
            bankNames.add(entity.channel_details.wallet!!.walletAlias)
            amounts.add(entity.channel_details.wallet!!.amount)
            adapter.walletList = entity.channel_details.wallet?.walletList
        }
        entity.channel_details.coin_purse?.let {
            logoUrls.add("coin_purse")
            bankNames.add(entity.channel_details.coin_purse!!.coinPurseAlias)
            amounts.add(entity.channel_details.coin_purse!!.amount)
            adapter.coinPurseList = entity.channel_details.coin_purse?.coinPurseList
        }
        // 如果 quick_pay 不为空
        entity.channel_details.quick_pay?.let {
            // A card counts as usable only when its useable field equals "0". An out-of-range
            // index gives null, so it counts as unusable and the add-card row is shown.
            cardAvailable = entity.channel_details.quick_pay?.cardInfoList?.getOrNull(
                cardIndex
            )?.useable == "0"
            if (cardAvailable) {
                val logoUrl =
                    entity.channel_details.quick_pay?.cardInfoList?.getOrNull(cardIndex)?.bankLogoUrl
                        ?: ""
                val bankName =
                    entity.channel_details.quick_pay?.cardInfoList?.getOrNull(cardIndex)?.bankName
                        ?: StringUtils.getString(R.string.add_card)
                // cardType is parsed as an Int and falls back to 0 when it is missing or not
                // numeric.
                val cardType =
                    entity.channel_details.quick_pay?.cardInfoList?.getOrNull(cardIndex)?.cardType?.toIntOrNull()
                        ?: 0
                val itemTitle =
                    TFCardStringUtil.getCardTitle(
                        bankName, cardType,
                        entity.channel_details.quick_pay?.cardInfoList?.getOrNull(cardIndex)?.cardNo
                    )
                logoUrls.add(logoUrl)
                bankNames.add(itemTitle)
                amounts.add(
                    entity.channel_details.quick_pay?.amount ?: ""
                )
            } else {
                // The placeholder row still adds one entry to each list, so positions stay aligned
                // across all three.
                logoUrls.add("")
                bankNames.add(StringUtils.getString(R.string.add_card))
                amounts.add("")
            }
        }
        // 如果 wx 不为空
        entity.channel_details.wx?.let {
            logoUrls.add("wx")
            bankNames.add(getString(R.string.wx_pay))
            amounts.add(
                entity.channel_details.wx?.amount ?: ""
            )
        }

        // 设置数据到适配器
        adapter.setItems(logoUrls, bankNames, amounts)
        // Every row click is routed by the quick-pay card list. An empty list opens addCardUrl and
        // pops the back stack. Otherwise CardListFragment is added to tf_fragment_container. When
        // quick_pay or its list is null, the size comparison with 0 is false, so that case also
        // opens the card list.
        adapter.setItemClickListener(object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                if (entity.channel_details.quick_pay?.cardInfoList?.size == 0) {
                    WebActivity.start(mActivity, entity.channel_details.quick_pay?.addCardUrl)
                    mActivity.supportFragmentManager.popBackStack()
                } else {
                    FragmentUtils.addFragment(
                        mActivity.supportFragmentManager,
                        CardListFragment(),
                        R.id.tf_fragment_container,
                        false,
                        true
                    )
                }
            }
        })
        recycler_view.adapter = adapter

        // 存储 seqId 到缓存
        seqId =
            entity.channel_details.quick_pay?.cardInfoList?.getOrNull(cardIndex)?.seqId
                ?: 0
        CacheMemoryStaticUtils.put("seqid", seqId)
    }

    // Fresh details, requested after a card is added, replace both the field and the cache. The
    // selection is reset to index 0 in the cache and on screen.
    override fun onChannelDetailsLoaded(data: ChannelDetailsData) {
        entity = data
        CacheMemoryStaticUtils.put("channel_params", entity)
        CacheMemoryStaticUtils.put("KEY_CARD_SELECTED", 0)
        updateCards(0)
    }

    override fun onPageUrlReceived(data: TFGetPageUrlBackBean) {
        pageUrl = data.page_url
    }

    // is_send_sms 0 caches the check result under "KEY_CHECK_PWD" and opens SmsActivity. Any other
    // value calls submitPayment straight away.
    override fun onCheckPwdResult(data: TFCheckPwdBackBean) {
        pwd_input.f()
        if (data.is_send_sms == 0) {
            CacheMemoryStaticUtils.put("KEY_CHECK_PWD", data)
            SmsActivity.start(mActivity)
        } else {
            submitPayment()
        }
    }

    // retMsg is cached under "dialog_content" before branching. For wx with a trade_state other
    // than 1, the activity is finished and the wx payment is launched. Otherwise trade_state 3
    // opens LoadingActivity and any other state goes to PayResultUtils, so wx with state 1 ends in
    // PayResultUtils.
    override fun onPayResult(data: TFPayBackBean) {
        CacheMemoryStaticUtils.put("dialog_content", data.retMsg)
        if (entity.trans_channel == "wx" && data.trade_state != 1) {
            mActivity.finish()

            fun wxPay() {
                // wx_type "wx_lite" copies the mini-program id, path and user name into the static
                // WeChatUtils fields before launching. Any other type hands the payment data to
                // WxPayUtils.
                if (entity.channel_details.wx?.wx_type == "wx_lite") {
                    WeChatUtils.APP_ID = entity.channel_details.wx?.wx_lite_app_id
                    WeChatUtils.PATH = entity.channel_details.wx?.wx_lite_path
                    WeChatUtils.USER_NAME = entity.channel_details.wx?.wx_lite_user_name
                    WeChatUtils.MINI_PROGRAM_TYPE = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW
                    WeChatUtils.newInstance().launchMiniProgram(mActivity)
                } else {
                    WxPayUtils.invoke(mActivity, data)
                }
            }

            wxPay()
            return
        } else if (data.trade_state == 3) {
            pwd_input.h()
            LoadingActivity.start(mActivity)
        } else {
            PayResultUtils.invoke(data.trade_state)
        }
    }

    // The same value goes to the keyboard and to the field that submitPassword reads.
    override fun onRandomReceived(data: TFPwdRandomBean) {
        serverRandom = data.serverRandom
        pwd_input.setServerRandom(serverRandom)
    }

    // retCode is not used; retMsg is shown in the error dialog.
    override fun onPayError(retCode: String, retMsg: String) {
        pwd_input.f()
        showErrorDialog(retMsg)
    }

    override fun onNetWorkTimeout() {
        DialogUtils.showDialog(mActivity, getString(R.string.network_timeout))
    }

    // This and the three callbacks below have empty bodies, so these errors leave the screen
    // unchanged.
    override fun onNetWorkError() {
    }

    override fun onGeneralError(errMsg: String) {
    }

    override fun onBusinessException(errMsg: String) {
    }

    override fun onDataException() {
    }
}
