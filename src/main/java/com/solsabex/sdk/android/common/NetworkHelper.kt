/*
 * Reads the active network's NetworkCapabilities afresh on each call, to name the connection kind
 * and to tell whether a VPN transport is present.
 */
package com.solsabex.sdk.android.common

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * The kind of the active connection, from its transports; "none" without one.
 */
class NetworkHelper {
    fun getNetworkType(context: Context): String {
        val capabilities = activeCapabilities(context) ?: return "none"
        // The order decides mixed transports: cellular with VPN gives "cellular", and wifi with
        // cellular would give "wifi".
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }

    fun isVpnNetwork(context: Context): Boolean {
        return activeCapabilities(context)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
    }

    private fun activeCapabilities(context: Context): NetworkCapabilities? {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Without an active network this returns null early, so getNetworkType gives "none" and
        // isVpnNetwork gives false.
        return manager.getNetworkCapabilities(manager.activeNetwork ?: return null)
    }
}
