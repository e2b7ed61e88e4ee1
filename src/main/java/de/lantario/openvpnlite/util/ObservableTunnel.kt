/*
 * Wraps one named tunnel and its config so the WireGuard backend can drive it from coroutines.
 * Blocking backend calls run on the IO dispatcher. The state is updated both when the backend
 * pushes it through onStateChange and when setStateAsync gets its result back.
 */
package de.lantario.openvpnlite.util

import android.util.Log
import com.wireguard.android.backend.Backend
import com.wireguard.android.backend.Statistics
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ObservableTunnel(private val backend: Backend, private val tunnelName: String, private val config: Config) : Tunnel {
    /**
     * This is volatile because it is written from backend callbacks and IO threads but read from
     * other threads.
     */
    @Volatile
    var state: Tunnel.State = Tunnel.State.DOWN
        private set

    override fun getName(): String = tunnelName

    override fun onStateChange(newState: Tunnel.State) {
        state = newState
    }

    // A backend failure leaves the state as it was.
    suspend fun setStateAsync(state: Tunnel.State): Tunnel.State = withContext(Dispatchers.IO) {
        try {
            // The state the backend returns is stored by the also block, even if the backend never
            // calls onStateChange.
            backend.setState(this@ObservableTunnel, state, config)
        } catch (e: Throwable) {
            Log.e("ObservableTunnel", "setState $state failed", e)
            // On failure the current state is returned, so the also block writes back the same
            // value.
            this@ObservableTunnel.state
        }
    }.also { this.state = it }

    /**
     * There is no catch here, so a backend failure is thrown to the caller.
     */
    suspend fun getStatisticsAsync(): Statistics = withContext(Dispatchers.IO) { backend.getStatistics(this@ObservableTunnel) }
}
