/*
 * Keeps the host activity in mActivity from onAttach onward. On onDestroy it detaches every
 * attached presenter, so a network answer that arrives late reaches no destroyed fragment.
 */
package com.jalbenex.pay.base

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.jalbenex.pay.presenter.imp.TFBasePresenter

abstract class TFBaseFragment : Fragment() {
    protected lateinit var mActivity: FragmentActivity
    private val presenters = mutableListOf<TFBasePresenter>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Reading mActivity before onAttach throws, because it is lateinit.
        mActivity = requireActivity()
    }

    // An attached presenter stops answering once this fragment is destroyed.
    protected fun attachPresenters(presenter: TFBasePresenter) {
        presenters.add(presenter)
    }

    override fun onDestroy() {
        presenters.forEach { it.detach() }
        super.onDestroy()
    }
}
