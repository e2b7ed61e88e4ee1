/*
 * Wraps a WireGuard tunnel for callers that hold a text config. It parses the config, creates the
 * tunnel through the application's tunnel manager, toggles or stops it, and reads its traffic
 * counters. Creation, state changes and statistics run in launched coroutines, so tunnel,
 * hasCreate and the flow totals change only after the methods return.
 */
package de.lantario.openvpnlite.dolphin

import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config
import de.lantario.openvpnlite.Application
import de.lantario.openvpnlite.util.ObservableTunnel
import kotlinx.coroutines.launch
import java.nio.charset.StandardCharsets

class SHBridge {
    /**
     * Stays null until the coroutine launched by createVpnFromString completes, and every other
     * method does nothing or returns false while it is null.
     */
    var tunnel: ObservableTunnel? = null

    //单位：KB
    var TotalFlowUp: Long = 0

    var TotalFlowDown: Long = 0

    var hasCreate: Boolean = false

    fun createVpnFromString(name: String, vpnString: String, appUsesVpn: Boolean): Boolean {
        val stream = vpnString.byteInputStream(StandardCharsets.UTF_8)
        try {
            // Only parsing and the exclusion run synchronously, so false means a bad config
            // string; true is returned before the tunnel exists.
            val config = Config.parse(stream)
            // When appUsesVpn is false, this app's own package is excluded from the tunnel so its
            // traffic bypasses the VPN.
            if (!appUsesVpn) {
                val interfaceConfig = config.`interface`
                interfaceConfig.excludedApplications.add("de.lantario.openvpnlite")
            }
            Application.getCoroutineScope().launch {
                val tunnel = Application.tunnelManager.create(name, config)
                this@SHBridge.tunnel = tunnel
                hasCreate = true
            }
            //创建成功
        }catch(e: Throwable){
            return false
        }
        return true
    }

    fun startOrStopVpn(): Boolean {
        //判断tunnel是否已创建
        if (tunnel == null) {
            return false
        }
        //开始连接
        try {
            // True only means the toggle was launched, because failures inside the coroutine are
            // not caught here.
            Application.getCoroutineScope().launch { tunnel!!.setStateAsync(Tunnel.State.TOGGLE) }
            //连接成功
        } catch(e: Throwable) {
            return false
        }
        return true
    }

    fun forceStopVpn() {
        //判断tunnel是否已创建
        if (tunnel == null) {
            return
        }
        //停止连接
        try {
            Application.getCoroutineScope().launch { tunnel!!.setStateAsync(Tunnel.State.DOWN) }
        } catch(e: Throwable) {
        }
    }

    fun judgeVpnOpened(): Boolean {
        return tunnel?.state == Tunnel.State.UP
    }

    fun getNowTotalFlowUp() {
        if (tunnel == null) return
        Application.getCoroutineScope().launch {
            val statistics = tunnel!!.getStatisticsAsync()
            // Bytes are divided by 1024 with truncation, so 1500 bytes sent gives 1; read the
            // field only after this coroutine has run.
            TotalFlowUp=statistics.totalTx()/1024
        }
    }

    fun getNowTotalFlowDown() {
        if (tunnel == null) return
        Application.getCoroutineScope().launch {
            val statistics = tunnel!!.getStatisticsAsync()
            TotalFlowDown=statistics.totalRx()/1024
        }
    }

}
