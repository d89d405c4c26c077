/*
 * Drives NetworkUtils.isNetworkAvailable through Robolectric's shadow ConnectivityManager and
 * swaps the active network info between calls. When ACCESS_NETWORK_STATE is declared, the result
 * follows the active network: connected or connecting counts as available, while disconnected or
 * absent does not. Without that permission, the method is expected to report the network as
 * available, because it cannot read the state.
 */
package com.gardanor.sdk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowConnectivityManager connectivity =
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

    /**
     * Type, subtype 0 and availability true are fixed, so only the two state values differ between
     * cases.
     */
    private static NetworkInfo network(NetworkInfo.DetailedState state, NetworkInfo.State simpleState) {
        return ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, simpleState);
    }

    @Test
    public void availabilityFollowsTheActiveNetwork() {
        // Grants the permission by editing the app's package info; the second test leaves this
        // out, and that is what separates the two cases.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .requestedPermissions = new String[] {"android.permission.ACCESS_NETWORK_STATE"};

        connectivity.setActiveNetworkInfo(network(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isNetworkAvailable(context));
        // A network that is still connecting already counts as available.
        connectivity.setActiveNetworkInfo(network(NetworkInfo.DetailedState.CONNECTING, NetworkInfo.State.CONNECTING));
        assertTrue(NetworkUtils.isNetworkAvailable(context));
        connectivity.setActiveNetworkInfo(network(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED));
        assertFalse(NetworkUtils.isNetworkAvailable(context));
        // With the permission held, having no active network at all reads as unavailable.
        connectivity.setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkAvailable(context));
    }

    @Test
    public void availableWhenStateCannotBeQueried() {
        // The same null gives false once the permission is held, so a true result here can only
        // come from the permission being missing.
        connectivity.setActiveNetworkInfo(null);

        assertTrue(NetworkUtils.isNetworkAvailable(context));
    }
}
