package com.qiniu.droidutil

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The default network's kind, kept up to date by the system's connectivity callbacks, which are
 * registered on first use (AppCache.appContext must be set). Listeners are called on the main thread.
 */
object NetworkStateUtil {

    enum class NetworkState(val isAvailable: Boolean) {
        NONE(false), WIFI(true), MOBILE(true), ETHERNET(true), OTHER(true);

        fun isMOBILE(): Boolean = this == MOBILE
    }

    interface NetworkChangeListener {
        fun onNetworkChange(newState: NetworkState)
    }

    private val listeners = CopyOnWriteArrayList<NetworkChangeListener>()
    /** The application whose connectivity callbacks are registered (a new one starts afresh). */
    private var registeredOn: Context? = null
    @Volatile
    private var state: NetworkState? = null

    private fun connectivityManager() =
        AppCache.appContext.getSystemService(ConnectivityManager::class.java)!!

    private fun stateOf(caps: NetworkCapabilities?): NetworkState = when {
        caps == null -> NetworkState.NONE
        caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkState.WIFI
        caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkState.MOBILE
        caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkState.ETHERNET
        else -> NetworkState.OTHER
    }

    fun getNetworkState(): NetworkState {
        register()
        return state ?: connectivityManager().let { stateOf(it.getNetworkCapabilities(it.activeNetwork)) }
    }

    fun addNetworkChangeListener(l: NetworkChangeListener) {
        listeners.addIfAbsent(l)
        register()
    }

    fun removeNetworkChangeListener(l: NetworkChangeListener) {
        listeners.remove(l)
    }

    private fun update(newState: NetworkState) {
        if (newState == state) return
        state = newState
        for (l in listeners) l.onNetworkChange(newState)
    }

    @Synchronized
    private fun register() {
        if (registeredOn === AppCache.appContext) return
        registeredOn = AppCache.appContext
        state = null
        connectivityManager().registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
                update(stateOf(caps))
            }

            override fun onLost(network: Network) {
                update(NetworkState.NONE)
            }
        }, Handler(Looper.getMainLooper()))
    }
}
