package de.lantario.openvpnlite.util

import com.wireguard.android.backend.Backend
import com.wireguard.config.Config

/**
 * Every tunnel it makes shares this one backend.
 */
class TunnelManager(private val backend: Backend) {
    // A tunnel is only held by its caller, so a second create with the same name replaces the first.
    fun create(name: String, config: Config): ObservableTunnel = ObservableTunnel(backend, name, config)
}
