// Smallest replacement for JsBridge (not served here): a plain WebView and its client.
package com.github.lzyzsd.jsbridge

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient

class BridgeWebView(context: Context) : WebView(context)

/**
 * The web view is ignored, unlike JsBridge's client.
 */
@Suppress("UNUSED_PARAMETER")
class BridgeWebViewClient(webView: BridgeWebView) : WebViewClient()
