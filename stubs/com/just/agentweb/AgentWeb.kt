// Small replacement for AgentWeb (not served here) on android.webkit.WebView: the given web view, or a
// new one, goes into the parent with the layout params and loads the URL that go() names.
package com.just.agentweb

import android.annotation.SuppressLint
import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

class AgentWeb private constructor(val webCreator: WebCreator) {

    class WebCreator(val webView: WebView)

    class JsAccessEntrace(private val webView: WebView) {
        /** Runs method('p1','p2',...) in the page. */
        fun quickCallJs(method: String, vararg params: String) {
            webView.evaluateJavascript(params.joinToString(",", "$method(", ")") { "'$it'" }, null)
        }
    }

    val jsAccessEntrace = JsAccessEntrace(webCreator.webView)

    /** Goes back in the page history; false when there is none. */
    fun back(): Boolean = webCreator.webView.canGoBack().also { if (it) webCreator.webView.goBack() }

    class Builder(private val activity: Activity) {
        private var parent: ViewGroup? = null
        private var layoutParams: ViewGroup.LayoutParams? = null
        private var webView: WebView? = null
        private var webViewClient: WebViewClient? = null
        private val javascriptInterfaces = LinkedHashMap<String, Any>()

        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            this.layoutParams = layoutParams
        }

        /**
         * This stub adds no progress bar, so there is nothing to close; AgentWeb shows one unless
         * this is called.
         */
        fun closeIndicator() = this

        fun addJavascriptInterface(name: String, obj: Any) = apply { javascriptInterfaces[name] = obj }

        fun setWebViewClient(client: WebViewClient) = apply { webViewClient = client }

        fun setWebView(webView: WebView) = apply { this.webView = webView }

        fun createAgentWeb() = this

        fun ready() = this

        @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
        fun go(url: String): AgentWeb {
            val view = webView ?: WebView(activity)
            view.settings.javaScriptEnabled = true
            view.webViewClient = webViewClient ?: WebViewClient()
            javascriptInterfaces.forEach { (name, obj) -> view.addJavascriptInterface(obj, name) }
            parent?.addView(view, layoutParams)
            view.loadUrl(url)
            return AgentWeb(WebCreator(view))
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = Builder(activity)
    }
}
