/*
 * Builds one display line for a card from the bank name, a localized type word and the last digits
 * of the number.
 */
package com.jalbenex.pay.utils

import com.blankj.utilcode.util.StringUtils
import com.jalbenex.pay.R

object TFCardStringUtil {
    // "Bank Debit card (1234)": cardType 1 is a debit and 2 a credit card; the tail is the last four digits.
    @JvmStatic
    fun getCardTitle(bankName: String, cardType: Int, cardNo: String?): String {
        // Any cardType other than 1 or 2 adds no type word.
        val type = when (cardType) {
            1 -> " " + StringUtils.getString(R.string.debit_card)
            2 -> " " + StringUtils.getString(R.string.credit_card)
            else -> ""
        }
        // For example, "6222000012345678" gives " (5678)". A number shorter than four digits is
        // shown whole, and null or "" adds nothing.
        val tail = if (cardNo.isNullOrEmpty()) "" else " (" + cardNo.takeLast(4) + ")"
        return bankName + type + tail
    }
}
