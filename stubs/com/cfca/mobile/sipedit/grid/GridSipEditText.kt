// Stand-in for the vendor's secure password grid (not served by any registry): only the members
// the SDK calls. It holds six digits and gives them out only as a keyed digest.
package com.cfca.mobile.sipedit.grid

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class GridSipEditText(context: Context, attrs: AttributeSet?) : EditText(context, attrs) {
    private var serverRandom = ""
    private var delegator: GridSipEditTextDelegator? = null

    /** a(): hex HMAC-SHA256 of the input keyed with server random + client random; b(): the client random. */
    class SipEncryptData(private val value: String, private val clientRandom: String) {
        fun a() = value
        fun b() = clientRandom

        companion object {
            @JvmStatic
            fun encrypt(password: String, serverRandom: String, clientRandom: String): String {
                val mac = Mac.getInstance("HmacSHA256")
                mac.init(SecretKeySpec((serverRandom + clientRandom).toByteArray(), "HmacSHA256"))
                return hex(mac.doFinal(password.toByteArray()))
            }

            fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
        }
    }

    val encryptData: SipEncryptData
        get() {
            val bytes = ByteArray(16)
            SecureRandom().nextBytes(bytes)
            val clientRandom = SipEncryptData.hex(bytes)
            return SipEncryptData(SipEncryptData.encrypt(text.toString(), serverRandom, clientRandom), clientRandom)
        }

    fun setServerRandom(random: String) {
        serverRandom = random
    }

    fun setGridSipEditTextDelegator(delegator: GridSipEditTextDelegator) {
        this.delegator = delegator
    }

    // The delegator hears of the input once its sixth digit is in.
    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        if (text?.length == 6 && lengthAfter > 0) delegator?.b(this)
    }

    /** Hides the keyboard. */
    fun h() {
        inputMethod().hideSoftInputFromWindow(windowToken, 0)
    }

    /** Shows the keyboard. */
    fun m() {
        requestFocus()
        inputMethod().showSoftInput(this, 0)
    }

    /** Clears the input. */
    fun f() {
        setText("")
    }

    private fun inputMethod() = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
