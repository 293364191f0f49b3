/*
 * Holds an amount, an order id and several app and path identifiers, made Parcelable in the same
 * way as CardInfo. writeToParcel and WxParcelCreator must agree on field order, and CREATOR is the
 * static entry point Android uses to rebuild a Wx.
 */
package com.jalbenex.pay.presenter.entity

import android.os.Parcel
import android.os.Parcelable

data class Wx(
    val amount: String,
    val orderId: Int,
    val sub_appid: String,
    val wx_type: String,
    val wx_lite_app_id: String,
    val wx_lite_user_name: String,
    val wx_lite_path: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes six strings with a single int second; createFromParcel reads them in exactly this
     * sequence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(amount)
        parcel.writeInt(orderId)
        parcel.writeString(sub_appid)
        parcel.writeString(wx_type)
        parcel.writeString(wx_lite_app_id)
        parcel.writeString(wx_lite_user_name)
        parcel.writeString(wx_lite_path)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Wx> = WxParcelCreator()
    }

    class WxParcelCreator : Parcelable.Creator<Wx> {
        override fun createFromParcel(parcel: Parcel): Wx {
            val amount = parcel.readString()
            val orderId = parcel.readInt()
            val sub_appid = parcel.readString()
            val wx_type = parcel.readString()
            val wx_lite_app_id = parcel.readString()
            val wx_lite_user_name = parcel.readString()
            val wx_lite_path = parcel.readString()
            // Each !! throws NullPointerException if the parcel yielded a null string for that
            // position.
            return Wx(
                amount!!,
                orderId,
                sub_appid!!,
                wx_type!!,
                wx_lite_app_id!!,
                wx_lite_user_name!!,
                wx_lite_path!!
            )
        }

        /**
         * Supplies a null-filled array of the given size for parcel array reads.
         */
        override fun newArray(size: Int): Array<Wx?> {
            return arrayOfNulls(size)
        }
    }
}
