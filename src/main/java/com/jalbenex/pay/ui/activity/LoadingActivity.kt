/*
 * A screen that only hosts LoadingExtFragment; start launches it from any activity.
 */
package com.jalbenex.pay.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.jalbenex.pay.R
import com.jalbenex.pay.base.TFBaseActivity
import com.jalbenex.pay.ui.fragment.LoadingExtFragment
import com.jalbenex.pay.utils.FragmentUtils

// Shows LoadingExtFragment while a processing order (trade_state 3) is followed to its end.
class LoadingActivity : TFBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Added visible and off the back stack.
        FragmentUtils.addFragment(supportFragmentManager, LoadingExtFragment(), R.id.tf_fragment_container, false, false)
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, LoadingActivity::class.java))
        }
    }
}
