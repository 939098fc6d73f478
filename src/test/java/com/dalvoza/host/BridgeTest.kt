/*
 * Checks the hsy_app_obj bridge that XZSActivity exposes to pages, and back-key handling in
 * TkActivity and XZSActivity. Login is called directly, as page script would call it, with a
 * platform name and a callback name. The sign-in profile comes from UMShareAPI.profiles, which
 * each test fills or clears. The JavaScript the activity evaluates is read back from the shadow
 * WebView.
 */
package com.dalvoza.host

import android.content.Intent
import android.view.KeyEvent
import android.webkit.WebSettings
import com.dalvoza.host.ui.tk.TkActivity
import com.dalvoza.host.ui.xiaozishe.XZSActivity
import com.google.gson.Gson
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Every XZSActivity here opens the same login page through the url extra.
     */
    private fun xzs() = start(XZSActivity::class.java, Intent(app, XZSActivity::class.java).putExtra("url", "https://page.example/login")).get()

    @Test
    fun pageLoginHandsTheProfileToThePageCallback() {
        // Profile keys as the sharing library hands them over; the expected map below shows which
        // keys the bridge renames.
        UMShareAPI.profiles[SHARE_MEDIA.WEIXIN] = mapOf(
            "openid" to "o1", "unionid" to "u1", "gender" to "男", "iconurl" to "https://img.example/1.png",
            "name" to "小明", "province" to "浙江", "city" to "杭州", "country" to "中国"
        )
        val screen = xzs()
        val web = shadowOf(screen.mAgentWeb.webCreator.webView)
        assertEquals("https://page.example/login", web.lastLoadedUrl)
        // The same object that page scripts reach under this name.
        val page = web.getJavascriptInterface("hsy_app_obj") as XZSActivity.InJavaScriptLocalObj
        page.Login("WEIXIN", "", "cb")
        // The answer is posted to the main looper, so the looper must run before the evaluated
        // script is read.
        idle(10)
        val call = web.lastEvaluatedJavascript
        // The activity answers by calling the named callback with one quoted JSON argument.
        assertTrue(call, call.startsWith("cb('") && call.endsWith("')"))
        // gender becomes sex, iconurl becomes head_imgurl and name becomes nickname; openid,
        // unionid, province, city and country keep their keys.
        val expected = mapOf(
            "openid" to "o1", "unionid" to "u1", "sex" to "男", "head_imgurl" to "https://img.example/1.png",
            "nickname" to "小明", "province" to "浙江", "city" to "杭州", "country" to "中国"
        )
        // For "cb('{...}')", index 4 is just past "cb('" and length-2 cuts off "')", leaving the
        // JSON. This only works for a two-letter callback name.
        assertEquals(expected, Gson().fromJson(call.substring(4, call.length - 2), Map::class.java))

        screen.mAgentWeb.webCreator.webView.loadUrl("https://other.example/login") // a page on another site gets nothing
        page.Login("WEIXIN", "", "other")
        idle(10)
        // An unchanged last script means nothing was evaluated for the other site's page.
        assertEquals(call, web.lastEvaluatedJavascript)
    }

    @Test
    fun loginWithoutSignInFailsAndGoTestAppCloses() {
        // With no profile present, sign-in fails and a failure toast is shown.
        UMShareAPI.profiles.clear()
        val screen = xzs()
        val page = shadowOf(screen.mAgentWeb.webCreator.webView).getJavascriptInterface("hsy_app_obj") as XZSActivity.InJavaScriptLocalObj
        page.Login("WEIXIN", "", "cb")
        idle(10)
        assertEquals("登录失败", toast())
        // GoTestAPP closes the hosting screen.
        page.GoTestAPP()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun backGoesBackInPageHistoryElseClosesAndOtherKeysDoNot() {
        val tk = start(TkActivity::class.java).get()
        val view = tk.mAgentWeb.webCreator.webView
        assertEquals(tk.MAIN_URL, shadowOf(view).lastLoadedUrl)
        // TkActivity loads its page with caching turned off.
        assertEquals(WebSettings.LOAD_NO_CACHE, view.settings.cacheMode)
        assertNotNull(shadowOf(view).getJavascriptInterface("hsy_app_obj"))
        // Both screens must follow the same key rules, so one loop checks each in turn.
        for ((screen, page) in listOf(tk to view, xzs().let { it to it.mAgentWeb.webCreator.webView })) {
            val web = shadowOf(page)
            // A key other than back must not close the screen.
            screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
            assertFalse(screen.isFinishing)
            // While the page has history, back goes back once in the page and the screen stays
            // open.
            web.setCanGoBack(true)
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            assertEquals(1, web.goBackInvocations)
            assertFalse(screen.isFinishing)
            // With no history left, back closes the screen.
            web.setCanGoBack(false)
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            assertTrue(screen.isFinishing)
        }
    }
}
