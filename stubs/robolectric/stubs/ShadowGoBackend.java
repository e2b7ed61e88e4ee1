// Stand-in for the tunnel device: a Robolectric shadow of the tunnel library's GoBackend, whose
// native userspace tunnel can't load here. One tunnel is up at a time; it reports no traffic.
// A test may set failing, so that every state change fails as a backend error.
package stubs;

import android.content.Context;

import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Statistics;
import com.wireguard.android.backend.Tunnel;
import com.wireguard.config.Config;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(GoBackend.class)
public class ShadowGoBackend {
    public static boolean failing = false;
    private Tunnel current;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected synchronized Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception {
        if (failing) {
            throw new Exception("the tunnel device failed");
        }
        if (state == Tunnel.State.TOGGLE) {
            state = tunnel == current ? Tunnel.State.DOWN : Tunnel.State.UP;
        }
        if (state == Tunnel.State.UP && current != tunnel) {
            if (current != null) {
                current.onStateChange(Tunnel.State.DOWN);
            }
            current = tunnel;
        } else if (state == Tunnel.State.DOWN && current == tunnel) {
            current = null;
        }
        tunnel.onStateChange(state);
        return state;
    }

    @Implementation
    protected synchronized Tunnel.State getState(Tunnel tunnel) {
        return tunnel == current ? Tunnel.State.UP : Tunnel.State.DOWN;
    }

    @Implementation
    protected Statistics getStatistics(Tunnel tunnel) {
        return ReflectionHelpers.callConstructor(Statistics.class);
    }
}
