/*
 * Shows a URL in a JavaScript-enabled WebView inside a Dialog, and passes each navigation and
 * resource request URL to a callback supplied by the caller. openWebViewDialogWithUnity takes the
 * activity from UnityPlayer and hands off to openWebViewDialog. That method builds the dialog on
 * the UI thread, keeps it in mainDialog so closeWebView can dismiss it, and attaches the client
 * from createWebViewClient. When the callback claims a request, the client dismisses the dialog,
 * and the dismiss listener then calls handleDialogDismiss.
 */
package com.calmebex.webviewcallback

import android.app.Activity
import android.app.Dialog
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.unity3d.player.UnityPlayer

class WebViewCallbackHandler {
    private val tag = "WebViewCallbackHandler"

    interface WebViewCallback {
        fun shouldOverrideUrlLoading(url:String): Boolean
        fun shouldInterceptRequest(url:String): Boolean
        fun handleDialogDismiss()
    }

    /**
     * Holds only the most recently opened dialog, so opening a second one overwrites it and
     * closeWebView dismisses only the latest.
     */
    private var mainDialog: Dialog? = null

    fun closeWebView() {
        mainDialog?.dismiss()
    }

    fun openWebViewDialogWithUnity(url: String, callback: WebViewCallback) {
        Log.d(tag,"openWebViewDialogWithUnity")
        val activity = UnityPlayer.currentActivity
        openWebViewDialog(activity, url, callback)
    }

    fun openWebViewDialog(activity: Activity,url: String, callback: WebViewCallback) {
        Log.d(tag,"openWebViewDialog: $url")
        activity.runOnUiThread {
            val dialog = Dialog(activity)
            // Stored before the page loads so that a request intercepted during loading can
            // dismiss this dialog through closeWebView.
            mainDialog = dialog
            val webView = WebView (activity).apply {
                isHorizontalScrollBarEnabled = false
                isVerticalScrollBarEnabled = false
                settings.javaScriptEnabled = true
                webViewClient = createWebViewClient(activity, callback,dialog)
                loadUrl(url)
            }

            dialog.apply {
                setContentView(webView)
                setOnDismissListener {
                    callback.handleDialogDismiss()
                }
                show()
            }
        }
    }

    private fun createWebViewClient(
        activity: Activity,
        callback: WebViewCallback,
        dialog: Dialog
    ): WebViewClient {
        return object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A null request or URL returns false, which leaves navigation to the WebView.
                val url = request?.url?.toString() ?: return false
                return callback.shouldOverrideUrlLoading(url)
            }

            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                val url = request?.url?.toString()
                if (url != null && callback.shouldInterceptRequest(url)) {
                    // The callback consumed the request, so close the dialog on the UI thread
                    activity.runOnUiThread { this@WebViewCallbackHandler.closeWebView() }
                }
                // The request still loads normally: a true result from the callback only schedules
                // the close and does not block or replace the response.
                return super.shouldInterceptRequest(view, request)
            }
        }
    }
}
