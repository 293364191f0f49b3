/*
 * Holds one process-wide integer, read and written through static accessors.
 */
package com.jalbenex.pay.config

// The gateway environment (0 to 4) that TFHttpUtil builds its URLs from; the host sets it.
object PayNetworkConfig {
    /**
     * Starts at 0. setCurrentEnv stores any integer without a range check.
     */
    private var currentEnv = 0

    @JvmStatic
    fun getCurrentEnv(): Int = currentEnv

    @JvmStatic
    fun setCurrentEnv(env: Int) {
        currentEnv = env
    }
}
