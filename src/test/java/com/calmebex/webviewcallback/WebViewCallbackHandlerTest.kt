/*
 * Checks through Robolectric shadows that WebViewCallbackHandler shows a dialog with a configured
 * WebView. It checks that the WebView's client passes navigations and requests to the game's
 * callback. It also checks how dialogs close. One handler and one GameCallback serve every dialog
 * a test opens, so dismissals add up across dialogs. Dialog closing is checked only after
 * idleMainLooper, because it happens on the main looper.
 */
package com.calmebex.webviewcallback

import android.app.Activity
import com.unity3d.player.UnityPlayer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import kotlin.concurrent.thread

// GameCallback, request and latestWebView: see UnityHostExample.
@RunWith(RobolectricTestRunner::class)
class WebViewCallbackHandlerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val handler = WebViewCallbackHandler()
    private val callback = GameCallback()

    /**
     * Opens through the plain-activity entry point, so these tests don't depend on
     * UnityPlayer.currentActivity.
     */
    private fun open() = handler.openWebViewDialog(activity, "https://example.com/", callback).let { latestWebView() }

    @Test
    fun unityOpensUrlInWebViewDialog() {
        UnityPlayer.currentActivity = activity
        handler.openWebViewDialogWithUnity("https://example.com/page", callback)
        val webView = latestWebView()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("https://example.com/page", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertFalse(webView.isHorizontalScrollBarEnabled || webView.isVerticalScrollBarEnabled)
    }

    @Test
    fun navigationAnswersFromTheGame() {
        val webView = open()
        val client = shadowOf(webView).webViewClient
        assertTrue(client.shouldOverrideUrlLoading(webView, request("game:level/2")))
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://example.com/next")))
        // A request with no URL is not claimed.
        assertFalse(client.shouldOverrideUrlLoading(webView, request(null)))
    }

    @Test
    fun claimedRequestClosesDialogOnUiThread() {
        val webView = open()
        val client = shadowOf(webView).webViewClient
        val dialog = ShadowDialog.getLatestDialog()
        // An unclaimed request gets null, so the WebView loads it itself, and the dialog stays
        // open.
        assertNull(client.shouldInterceptRequest(webView, request("https://example.com/app.js")))
        assertTrue(dialog.isShowing)
        // The WebView asks from its own thread; the dialog closes once the UI thread runs.
        thread { assertNull(client.shouldInterceptRequest(webView, request("game:close"))) }.join()
        // Still showing after the thread ends, so the close is posted to the main looper and
        // doesn't run on the calling thread.
        assertTrue(dialog.isShowing)
        idleMainLooper()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun closeDismissesLatestDialogAndEveryDismissalReachesTheGame() {
        open()
        val first = ShadowDialog.getLatestDialog()
        open()
        handler.closeWebView()
        idleMainLooper()
        // closeWebView reaches only the newest dialog; the first stays open.
        assertTrue(first.isShowing)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(1, callback.dismissals)
        // Cancelling the older dialog also reaches the shared callback, which takes the count from
        // 1 to 2.
        first.cancel()
        idleMainLooper()
        assertEquals(2, callback.dismissals)
    }
}
