/*
 * Drives NetworkStateUtil through Robolectric's shadow ConnectivityManager. The test calls the
 * registered network callbacks by hand and checks both the polled state and the states pushed to a
 * listener.
 */
package com.qiniu.droidutil

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.qiniu.droidutil.NetworkStateUtil.NetworkState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NetworkStateUtilTest {
    @Test
    fun listenersFollowTheDefaultNetworkCallbacks() {
        // NetworkStateUtil gets its ConnectivityManager from AppCache.appContext, so this must be
        // set before any call into it.
        AppCache.appContext = RuntimeEnvironment.getApplication()
        val heard = mutableListOf<NetworkState>()
        NetworkStateUtil.addNetworkChangeListener(object : NetworkStateUtil.NetworkChangeListener {
            override fun onNetworkChange(newState: NetworkState) {
                heard.add(newState)
            }
        })
        val cm = shadowOf(AppCache.appContext.getSystemService(ConnectivityManager::class.java))
        val mobile = ShadowNetworkCapabilities.newInstance()
        shadowOf(mobile).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        val network = ShadowNetwork.newInstance(7)

        // Every callback the utility registered gets the same network, first with cellular
        // capabilities and then as lost.
        cm.networkCallbacks.forEach { it.onCapabilitiesChanged(network, mobile) }
        assertEquals(true, NetworkStateUtil.getNetworkState().isMOBILE())
        cm.networkCallbacks.forEach { it.onLost(network) }
        assertFalse(NetworkStateUtil.getNetworkState().isAvailable)
        // Exactly two notifications, in order, show that the listener hears each change once and
        // gets no extra state when it is added.
        assertEquals(listOf(NetworkState.MOBILE, NetworkState.NONE), heard)
    }
}
