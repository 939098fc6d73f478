/*
 * Hosts a web page in an AgentWeb container built on a JsBridge web view and lets that page start
 * a third-party sign-in through a JavaScript object. The page calls Login with a platform key and
 * the name of a JavaScript function. The activity stores that name and asks UMShareAPI for the
 * user's profile. authListener then turns the profile into JSON and calls the stored function in
 * the page. initView must run before any page call, because it sets the lateinit web view fields.
 */
package com.dalvoza.host.ui.xiaozishe

import android.content.Context
import android.net.Uri
import android.view.KeyEvent
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.widget.LinearLayout
import com.blankj.utilcode.util.ToastUtils
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.google.gson.Gson
import com.evbelor.lib_base.base.BaseActivity
import com.dalvoza.host.app.Config
import com.dalvoza.xm.R
import com.just.agentweb.AgentWeb
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_web.*

class XZSActivity : BaseActivity() {

    // Start page. initView replaces it with the intent's "url" extra when that extra is non-null,
    // and Login compares the current page's host with the host of this value.
    var XZS_URL = "https://www.mall.example/m/home/page/15"

    lateinit var mBridgeWebView: BridgeWebView
    lateinit var webSettings: WebSettings
    lateinit var mAgentWeb: AgentWeb
    // Set only by Login, so onComplete depends on Login having run first.
    lateinit var platform_Result: String
    override fun getAct(): Context = this

    override fun getContentView() = R.layout.activity_web

    override fun initView() {
        if (intent.hasExtra("url"))
            XZS_URL = intent.getStringExtra("url") ?: XZS_URL

        // The same BridgeWebView goes to both BridgeWebViewClient and setWebView, so the bridge
        // client drives the view that AgentWeb shows.
        mBridgeWebView = BridgeWebView(this)
        //加载网页
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            .closeIndicator()
            .addJavascriptInterface("hsy_app_obj", InJavaScriptLocalObj())
            .setWebViewClient(BridgeWebViewClient(mBridgeWebView))
            .setWebView(mBridgeWebView)
            .createAgentWeb()
            .ready()
            .go(XZS_URL)
        val settings = mAgentWeb.webCreator.webView.settings
        // Pages are always loaded from the network, not from the cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE


    }

    override fun initData() {

    }

    // Exposed to page scripts as hsy_app_obj. The web view calls its methods on a background
    // thread, not the UI thread.
    inner class InJavaScriptLocalObj {
        @JavascriptInterface
        fun Login(platform: String, arg2: String, platformResult: String) {
            // Only a page on the opened site may sign in; the web view is read on the UI thread.
            runOnUiThread {
                if (Uri.parse(mAgentWeb.webCreator.webView.url).host != Uri.parse(XZS_URL).host) return@runOnUiThread
                platform_Result = platformResult
                // Only Config.WEIXIN starts a profile request. Any other key stores the callback
                // name and does nothing more.
                when (platform) {
                    Config.WEIXIN -> UMShareAPI.get(getAct()).getPlatformInfo(this@XZSActivity, SHARE_MEDIA.WEIXIN, authListener)
                    Config.SINA -> {
                    }
                    Config.QQ -> {
                    }
                }
            }
        }

        @JavascriptInterface
        fun name(str: String) {

        }

        @JavascriptInterface
        fun GoTestAPP() {
            // Lets the page close the activity.
            finish()
        }
    }

    // Back first steps back through page history and consumes the key. With no history left, it
    // finishes the activity and still passes the key on.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mAgentWeb.webCreator.webView.canGoBack()) {
                mAgentWeb.back()
                return true
            }
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }


    var authListener: UMAuthListener = object : UMAuthListener {
        override fun onStart(platform: SHARE_MEDIA) {
            showProgress()
        }

        override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>) {
            dismissProgress()
            // Renames profile keys to the names the page expects, for example "iconurl" to
            // "head_imgurl". A missing key becomes an empty string, so the JSON always has all
            // eight fields.
            val APPMap = HashMap<String, String>()
            APPMap["openid"] = data["openid"] ?: ""//第三方平台id
            APPMap["unionid"] = data["unionid"] ?: ""//唯一id
            APPMap["sex"] = data["gender"] ?: ""//性别
            APPMap["head_imgurl"] = data["iconurl"] ?: ""//头像
            APPMap["nickname"] = data["name"] ?: ""//名字
            APPMap["province"] = data["province"] ?: ""//省份
            APPMap["city"] = data["city"] ?: ""//地区
            APPMap["country"] = data["country"] ?: ""//国家
            val Jsdata = Gson().toJson(APPMap)

            // With a blank callback name, the page receives nothing.
            if (platform_Result.isNotBlank())
                mAgentWeb.jsAccessEntrace.quickCallJs(platform_Result, Jsdata)
        }

        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
            ToastUtils.showShort("登录失败")
            dismissProgress()
        }

        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            ToastUtils.showShort("取消了")
            dismissProgress()
        }

    }


}
