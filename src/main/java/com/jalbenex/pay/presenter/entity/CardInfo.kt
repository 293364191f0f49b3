/*
 * Defines a bank-card record that implements Parcelable so it can be passed between Android
 * components. writeToParcel writes the ten properties in declaration order, and
 * CardInfoParcelCreator reads them back in the same order. CREATOR exposes that creator under the
 * static field name that Android's unparceling looks up.
 */
package com.jalbenex.pay.presenter.entity

import android.os.Parcel
import android.os.Parcelable

data class CardInfo(
    val accType: String,
    val bankLogoUrl: String,
    val bankName: String,
    val cardNo: String,
    val cardType: String,
    val mobile: String,
    val orderId: Int,
    val seqId: Int,
    val showDefault: String,
    val useable: String
) : Parcelable {
    /**
     * Returns 0 because the record holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order is the binary layout: eight strings with two ints in positions seven and eight.
     * Any added or reordered field needs the same change in createFromParcel, or later values are
     * read from the wrong positions.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accType)
        parcel.writeString(bankLogoUrl)
        parcel.writeString(bankName)
        parcel.writeString(cardNo)
        parcel.writeString(cardType)
        parcel.writeString(mobile)
        parcel.writeInt(orderId)
        parcel.writeInt(seqId)
        parcel.writeString(showDefault)
        parcel.writeString(useable)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CardInfo> = CardInfoParcelCreator()
    }

    class CardInfoParcelCreator : Parcelable.Creator<CardInfo> {
        override fun createFromParcel(parcel: Parcel): CardInfo {
            val accType = parcel.readString()
            val bankLogoUrl = parcel.readString()
            val bankName = parcel.readString()
            val cardNo = parcel.readString()
            val cardType = parcel.readString()
            val mobile = parcel.readString()
            val orderId = parcel.readInt()
            val seqId = parcel.readInt()
            val showDefault = parcel.readString()
            val useable = parcel.readString()

            // readString may return null, and since every string property is non-null, each !!
            // turns such a value into a NullPointerException.
            return CardInfo(
                accType!!,
                bankLogoUrl!!,
                bankName!!,
                cardNo!!,
                cardType!!,
                mobile!!,
                orderId,
                seqId,
                showDefault!!,
                useable!!
            )
        }

        /**
         * Returns a null-filled array of the requested size for typed array reads.
         */
        override fun newArray(size: Int): Array<CardInfo?> {
            return arrayOfNulls(size)
        }
    }

}
