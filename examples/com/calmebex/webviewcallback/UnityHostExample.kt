/*
 * Runs WebViewCallbackHandler under Robolectric the way a Unity host would, printing each answer
 * instead of asserting it. UnityPlayer.currentActivity is set before openWebViewDialogWithUnity is
 * called. The WebView is then taken from the newest dialog. Its client is given two navigations
 * and one request, and GameCallback decides each one by its scheme. closeWebView is followed by a
 * main-looper run before the dialog state is read.
 */
package com.calmebex.webviewcallback

import android.app.Activity
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The game's callback: prints each URL and claims those of its scheme, game:. */
class GameCallback : WebViewCallbackHandler.WebViewCallback {
    /**
     * Counts handleDialogDismiss calls; the tests compare it with how many dialogs were dismissed
     * or cancelled.
     */
    var dismissals = 0
    override fun shouldOverrideUrlLoading(url: String) = answer("navigation", url)
    override fun shouldInterceptRequest(url: String) = answer("request", url)
    override fun handleDialogDismiss() = println("dismissed ${++dismissals}")
    private fun answer(kind: String, url: String) = url.startsWith("game:").also { println("$kind $url: $it") }
}

/** A request as the WebView hands it to its client. */
fun request(url: String?) = object : WebResourceRequest {
    // A null URL yields a null Uri, which lets the tests send a request without a URL.
    override fun getUrl() = url?.let { Uri.parse(it) }
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/**
 * Takes the first child of the newest dialog's content view; the !! and the cast throw if that
 * dialog holds no content view or no WebView there.
 */
fun latestWebView() =
    ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView

/** Plays Unity and a page: Unity's activity, the game's calls, a page's URLs. */
@RunWith(RobolectricTestRunner::class)
class UnityHostExample {
    @Test
    fun run() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val handler = WebViewCallbackHandler()
        handler.openWebViewDialogWithUnity("https://example.com/", GameCallback())
        val webView = latestWebView()
        val client = shadowOf(webView).webViewClient
        for (url in listOf("game:level/2", "https://example.com/next")) {
            println("handled by the game: " + client.shouldOverrideUrlLoading(webView, request(url)))
        }
        println("own response: " + client.shouldInterceptRequest(webView, request("game:close")))
        handler.closeWebView()
        // Runs work queued on the main thread before isShowing is read.
        ShadowLooper.idleMainLooper()
        println("dialog showing: " + ShadowDialog.getLatestDialog().isShowing)
    }
}
