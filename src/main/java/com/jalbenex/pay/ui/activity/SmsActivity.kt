/*
 * Builds ValidateCodeFragment from the password-check answer that an earlier step cached, and
 * passes the phone and the wait in the fragment's arguments.
 */
package com.jalbenex.pay.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.CacheMemoryStaticUtils
import com.jalbenex.pay.R
import com.jalbenex.pay.base.TFBaseActivity
import com.jalbenex.pay.presenter.entity.TFCheckPwdBackBean
import com.jalbenex.pay.ui.fragment.ValidateCodeFragment
import com.jalbenex.pay.utils.FragmentUtils

// The SMS step, for the password check answer cached as KEY_CHECK_PWD.
class SmsActivity : TFBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // KEY_CHECK_PWD must be cached before start. A missing entry is a null assigned to a
        // non-null type and fails with a NullPointerException.
        val checkPwd: TFCheckPwdBackBean = CacheMemoryStaticUtils.get("KEY_CHECK_PWD")
        val fragment = ValidateCodeFragment()
        fragment.arguments = Bundle().apply {
            // phone may be null, and a null String is stored as such in the Bundle.
            putString("KEY_PARAM_PHONE", checkPwd.phone)
            // rest_time is passed through in seconds, unchanged.
            putInt("KEY_REST_TIME", checkPwd.rest_time)
        }
        FragmentUtils.addFragment(supportFragmentManager, fragment, R.id.tf_fragment_container, false, false)
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, SmsActivity::class.java))
        }
    }
}
