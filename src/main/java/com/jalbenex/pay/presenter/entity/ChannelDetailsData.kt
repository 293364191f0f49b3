/*
 * Maps the pay-channels answer: order facts plus channel_details. Each of its four nullable parts
 * is present only when the answer carries that channel, and stays null otherwise.
 */
package com.jalbenex.pay.presenter.entity

data class ChannelDetailsData(
    val trans_channel: String,
    val transaction_id: String,
    val pwd_checked: String,
    val short_name: String,
    val total_fee: String,
    val element_complete: Boolean,
    val element_url: String,
    val element_data: String,
    val channel_details: ChannelDetails
)

data class ChannelDetails(
    val wallet: Wallet?,
    val coin_purse: CoinPurse?,
    val quick_pay: QuickPay?,
    val wx: Wx?
)

/**
 * The list items are typed Any, so Gson fills them with its generic maps and lists rather than
 * typed objects.
 */
data class Wallet(val walletAlias: String, val amount: String, val walletList: List<Any>?)

data class CoinPurse(val coinPurseAlias: String, val amount: String, val coinPurseList: List<Any>?)

data class QuickPay(val amount: String, val addCardUrl: String?, val cardInfoList: List<CardInfo>?)
