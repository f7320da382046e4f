/*
 * Builds Analytics twice on one activity, as two launches would, and prints what the second one
 * reports. The device ids printed from both match because the first build stores the id and the
 * second reads it back. The session ids differ because each build makes its own. userId and
 * platformUserId come from setUser.
 */
package com.solsabex.sdk.android

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Builds Analytics twice, as two launches would, and prints what it holds. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val first = Analytics(activity)
        val analytics = Analytics(activity)
        analytics.setUser("user-1", "platform-1")
        with(analytics) {
            println("device id ${first.uuId}, then $uuId")
            println("session ${first.sessionId}, then $sessionId for $userId on $platformUserId")
            println("android id ${getAndroidId()}, ${getPackageName()} ${getVersionName()} (${getVersionCode()})")
            println("screen ${getWidthPixels()}x${getHeightPixels()}, ${getDensityDpi()} dpi, density ${getDensity()}")
            println("${getLanguage()}-${getCountry()}, Android ${getOsVersion()}, ${getDeviceBrand()} ${getDeviceModel()}")
            println("network ${getNetwork()}, VPN ${getUseVPN()}")
        }
    }
}
