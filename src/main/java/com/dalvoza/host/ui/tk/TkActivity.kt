/*
 * Shows one fixed web page filling the layout's container through AgentWeb, with caching switched
 * off, and exposes a script bridge whose two methods print whatever text the page sends. The back
 * key first walks back through the page history and closes the activity only once no earlier page
 * remains.
 */
package com.dalvoza.host.ui.tk

import android.content.Context
import android.view.KeyEvent
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.widget.LinearLayout
import com.evbelor.lib_base.base.BaseActivity
import com.dalvoza.xm.R
import com.just.agentweb.AgentWeb
import kotlinx.android.synthetic.main.activity_web.*

class TkActivity: BaseActivity() {

    // Assigned in initView; onKeyDown reads it, so it must be set before any key event arrives.
    lateinit var mAgentWeb: AgentWeb
    lateinit var webSettings: WebSettings
    val MAIN_URL = "https://www.store.example/m/home/page/15"

    override fun getContentView(): Int {
        return R.layout.activity_web
    }
    override fun initView() {
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .closeIndicator()
                .addJavascriptInterface("hsy_app_obj", InJavaScriptLocalObj())
                .createAgentWeb()
                .ready()
                .go(MAIN_URL)
        // LOAD_NO_CACHE makes page loads fetch from the network instead of reusing cached
        // responses.
        mAgentWeb.webCreator.webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE

    }
    override fun initData() {
    }
    override fun getAct(): Context {
        return this
    }
    //    添加返回键，让其返回到上一个webview，而不是返回到上一个activity
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && mAgentWeb.webCreator.webView.canGoBack()) {
            mAgentWeb.back()
            true
        } else {
            // With no page history left, finish() closes the activity, and super still handles the
            // key.
            if (keyCode == KeyEvent.KEYCODE_BACK) finish()
            super.onKeyDown(keyCode, event)
        }
    }
    inner class InJavaScriptLocalObj {

        @JavascriptInterface
        fun showSource(html: String) {
            println("====>html=$html")
        }

        @JavascriptInterface
        fun name(str: String) {
            println("====>html=$str")
        }
    }

}
