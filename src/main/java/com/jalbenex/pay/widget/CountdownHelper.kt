/*
 * One shared countdown of COUNTDOWN_SECONDS. setCountdownListener starts a CountDownTimer only
 * when none is running. Each tick updates remaining and notifies whichever listener is current,
 * and onFinish clears the timer so that the next listener starts a fresh countdown.
 */
package com.jalbenex.pay.widget

import android.os.CountDownTimer

interface CountdownListener {
    fun onTick(time: Int)
}

/**
 * The one wait before an SMS code may be sent again. Setting a listener starts a new countdown
 * when none runs; a running one only changes listener. The listener hears each second down to 0,
 * until it is removed; the countdown itself runs on.
 */
class CountdownHelper private constructor() {
    private var timer: CountDownTimer? = null
    private var remaining = 0
    private var listener: CountdownListener? = null

    fun remainingSeconds() = remaining

    /**
     * Throws NullPointerException when no countdown is running.
     */
    fun timer() = timer!!

    /**
     * Replaces the reference only; a timer already running is not cancelled.
     */
    fun setTimer(timer: CountDownTimer?) {
        this.timer = timer
    }

    fun removeCountdownListener() {
        listener = null
    }

    fun setCountdownListener(listener: CountdownListener) {
        this.listener = listener
        if (timer == null) {
            // Set at once, so remainingSeconds reads 60 before the first tick arrives.
            remaining = COUNTDOWN_SECONDS
            timer = object : CountDownTimer(COUNTDOWN_SECONDS * 1000L, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Rounds up: 59,400 ms left gives (59400 + 999) / 1000 = 60, so the first tick
                    // reports 60 rather than 59.
                    remaining = ((millisUntilFinished + 999) / 1000).toInt()
                    this@CountdownHelper.listener?.onTick(remaining)
                }

                override fun onFinish() {
                    remaining = 0
                    // Cleared so the next setCountdownListener starts a new countdown.
                    timer = null
                    this@CountdownHelper.listener?.onTick(0)
                }
            }.start()
        }
    }

    companion object {
        const val COUNTDOWN_SECONDS = 60
        private val helper = CountdownHelper()

        @JvmStatic
        fun getCountdownHelper() = helper
    }
}
