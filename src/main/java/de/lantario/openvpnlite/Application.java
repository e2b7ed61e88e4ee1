/*
 * Sets up process-wide state once the app process starts: a main-thread coroutine scope and a
 * TunnelManager backed by a GoBackend, both kept in static fields that stay null until onCreate
 * has run.
 */
package de.lantario.openvpnlite;

import com.wireguard.android.backend.GoBackend;

import de.lantario.openvpnlite.util.TunnelManager;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

public class Application extends android.app.Application {
    public static TunnelManager tunnelManager;
    private static CoroutineScope coroutineScope;

    public static CoroutineScope getCoroutineScope() {
        return coroutineScope;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        coroutineScope = CoroutineScopeKt.MainScope();
        tunnelManager = new TunnelManager(new GoBackend(this));
    }
}
