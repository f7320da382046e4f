/*
 * Gathers device, app, display, locale and network details from an activity and holds the
 * identifiers used for analytics: a device id that persists across runs, a random id for each
 * session, and the user ids. The constructor reads the device id from a local database table
 * through DBHelper, or creates and stores one, and then generates a session id, so both are set
 * once the object exists. Each getter reads the current value on every call. genSessionId and
 * clearSessionId replace or blank the session id, and setUser replaces both user ids together.
 */
package com.solsabex.sdk.android

import android.app.Activity
import android.content.ContentValues
import android.os.Build
import android.provider.Settings
import com.solsabex.sdk.android.common.DBHelper
import com.solsabex.sdk.android.common.NetworkHelper
import java.util.Locale
import java.util.UUID

class Analytics (ac: Activity) {
    internal val ac: Activity
    /**
     * Stays empty until setUUID runs in init, and then holds the stored or newly generated device
     * id.
     */
    internal var uuId: String  = ""
    internal var sessionId: String = ""
    internal var userId: String = ""
    internal var platformUserId: String = ""
    init {
        this.ac = ac
        setUUID()
        genSessionId()
    }

    /**
     * Returns null instead of throwing when the settings lookup fails.
     */
    internal fun getAndroidId(): String? {
        try {
            return Settings.Secure.getString(ac.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e:Exception) {
            return null
        }
    }

    internal fun getNetwork(): String {
        return NetworkHelper().getNetworkType(ac)
    }

    internal fun getUseVPN(): Boolean {
        return NetworkHelper().isVpnNetwork(ac)
    }

    internal fun getPackageName(): String {
        return this.ac.packageName
    }

    /**
     * Falls back to an empty result when the package lookup throws or the package has no version
     * name.
     */
    internal fun getVersionName(): String {
        var versionName = ""
        try {
            val packageInfo = this.ac.packageManager.getPackageInfo(getPackageName(), 0)
            versionName = packageInfo.versionName ?: ""
        } catch (e: Exception) {
            println(e.message)
        }

        return versionName
    }

    internal fun getVersionCode(): Long {
        // Stays 0 when the package lookup throws.
        var versionCode: Long = 0
        try {
            val packageInfo = this.ac.packageManager.getPackageInfo(this.ac.packageName, 0)
            versionCode = packageInfo.longVersionCode
        } catch (e:Exception) {
            println(e.message)
        }

        return versionCode
    }

    internal fun getWidthPixels(): Int {
        return this.ac.resources.displayMetrics.widthPixels
    }

    internal fun getHeightPixels(): Int {
        return this.ac.resources.displayMetrics.heightPixels
    }

    internal fun getDensityDpi(): Int {
        return this.ac.resources.displayMetrics.densityDpi
    }

    internal fun getDensity(): Float {
        return this.ac.resources.displayMetrics.density
    }

    internal fun getLanguage(): String {
        return Locale.getDefault().language
    }

    internal fun getCountry(): String {
        return Locale.getDefault().country
    }

    internal fun getOsVersion(): String {
        return Build.VERSION.RELEASE
    }

    internal fun getDeviceModel(): String {
        return Build.MODEL
    }

    internal fun getDeviceBrand(): String {
        return Build.BRAND
    }

    internal fun setUser(userId: String, platformUserId: String) {
        this.userId = userId
        this.platformUserId = platformUserId
    }

    /**
     * Each call replaces the id with a new random UUID, which starts a new session; clearSessionId
     * leaves it blank until this runs again.
     */
    internal fun genSessionId() {
        this.sessionId = UUID.randomUUID().toString()
    }

    internal fun clearSessionId() {
        this.sessionId = ""
    }

    /**
     * Reads the deviceId row from the System table and reuses its value, so the id stays the same
     * across instances as long as the row exists.
     */
    private fun setUUID() {
        val dbHelper = DBHelper(this.ac.application,null)
        val db = dbHelper.writableDatabase

        var uuid:String = ""

        // Query to retrieve the device id value (limit to 1 record)
        val query = String.format("SELECT value FROM %s WHERE key = '%s' LIMIT 1;","System","deviceId")
        val cursor = db.rawQuery(query,null)
        try {
            // A count of zero means no row is stored, and uuid stays empty so that one is
            // generated below.
            if (cursor.count > 0) {
                cursor.moveToFirst()
                uuid = cursor.getString(0)
            } else {
                println("查無deviceID")
            }
        } catch (e: Exception) {
            println("查詢deviceID錯誤: ${e.message}")
        } finally {
            cursor.close()
        }

        // This covers a missing row and a failed query. In both cases a new UUID is generated and
        // inserted. If the insert fails, the new id is still used by this instance, but it is not
        // saved.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString()
            val contentValues = ContentValues()
            contentValues.put("key","deviceId")
            contentValues.put("value",uuid)
            val result = db.insert("System",null,contentValues)
            if (result == -1L) {
                println("寫入deviceID失敗")
            }
        }
        // Closed only after the insert, because the same database handle serves both the read and
        // the write.
        dbHelper.close()
        this.uuId = uuid
    }
}
