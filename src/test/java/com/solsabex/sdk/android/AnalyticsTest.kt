/*
 * Checks what Analytics stores and reports. The device id is written once to the System table and
 * read back on later builds. A new id is made only after that table is emptied. Session ids are
 * made per build. Device and app facts are read from Robolectric's settings, shadows and package
 * manager at call time. Network kind and VPN state follow the capabilities set on the active
 * network.
 */
package com.solsabex.sdk.android

import android.app.Activity
import android.database.DatabaseUtils
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import com.solsabex.sdk.android.common.DBHelper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * A new helper on the application opens the same sdk.db file that Analytics uses.
     */
    private fun database() = DBHelper(activity.application, null).writableDatabase

    /**
     * group_concat joins every stored value with commas, so the equality checks also prove that
     * only one row is stored.
     */
    private fun stored() = DatabaseUtils.stringForQuery(database(), "SELECT group_concat(value) FROM System", null)

    @Test
    fun deviceIdIsStoredOnceAndReadBack() {
        val first = Analytics(activity).uuId
        assertEquals(first, Analytics(activity).uuId)
        assertEquals(first, stored())

        // Emptying the table makes the next build create and store a new id.
        database().delete("System", null, null)
        val renewed = Analytics(activity).uuId
        assertNotEquals(first, renewed)
        assertEquals(renewed, stored())
    }

    @Test
    fun sessionAndUser() {
        val analytics = Analytics(activity)
        val started = analytics.sessionId
        // Each build starts its own session.
        assertNotEquals(started, Analytics(activity).sessionId)
        analytics.genSessionId()
        assertNotEquals(started, analytics.sessionId)
        analytics.clearSessionId()
        assertEquals("", analytics.sessionId)
        analytics.setUser("user-1", "platform-1")
        assertEquals(listOf("user-1", "platform-1"), listOf(analytics.userId, analytics.platformUserId))
    }

    @Test
    fun deviceAndAppFacts() {
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        ShadowBuild.setModel("Pixel 9")
        ShadowBuild.setBrand("google")
        val analytics = Analytics(activity)
        val version = { listOf(analytics.getVersionName(), analytics.getVersionCode()) }
        // With no version set in the package info, the name is "" and the code is 0L.
        assertEquals(listOf("", 0L), version())
        // The change made after construction shows up, so both getters read the package manager on
        // each call.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).apply {
            versionName = "2.1"
            longVersionCode = 21
        }
        assertEquals(listOf("2.1", 21L), version())
        // Screen, locale and release are Robolectric's defaults
        with(analytics) {
            // Robolectric's default screen is 320x470 at 160 dpi, density 1, with locale en-US and
            // release "15".
            assertEquals(listOf("a1b2c3", activity.packageName, 320, 470, 160, 1f, "en", "US", "15", "Pixel 9", "google"),
                listOf(getAndroidId(), getPackageName(), getWidthPixels(), getHeightPixels(), getDensityDpi(), getDensity(),
                    getLanguage(), getCountry(), getOsVersion(), getDeviceModel(), getDeviceBrand()))
        }
    }

    @Test
    fun networkKindAndVpn() {
        val manager = activity.getSystemService(ConnectivityManager::class.java)!!
        val analytics = Analytics(activity)
        fun connect(vararg transports: Int) {
            val capabilities = ShadowNetworkCapabilities.newInstance()
            transports.forEach { shadowOf(capabilities).addTransportType(it) }
            // Replaces the capabilities of whatever network is currently active, so each connect
            // call overrides the one before.
            shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
        }
        connect(NetworkCapabilities.TRANSPORT_WIFI)
        assertEquals("wifi", analytics.getNetwork())
        assertFalse(analytics.getUseVPN())
        connect(NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_VPN)
        assertEquals("cellular", analytics.getNetwork())
        assertTrue(analytics.getUseVPN())
        // Clearing the active network info leaves no active network, which sends NetworkHelper
        // down its early return.
        shadowOf(manager).setActiveNetworkInfo(null)
        assertEquals("none", analytics.getNetwork())
        assertFalse(analytics.getUseVPN())
    }
}
