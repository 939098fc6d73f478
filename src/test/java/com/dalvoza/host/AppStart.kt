/*
 * Starts HsyServer, sends the HSY domain to it and prepares permissions and storage. It then
 * checks that a first launch runs splash, guide and web in turn. After waiting for the ad images
 * that start downloaded, it launches again and prints what the second start reads from the cache.
 * launch() consumes started intents and shown dialogs, and the dialogs counter carries over
 * between both launches.
 */
package com.dalvoza.host

import android.app.Activity
import android.content.Intent
import com.blankj.utilcode.util.SPUtils
import com.dalvoza.host.data.network.api.Api
import com.dalvoza.host.ui.banner.GuideActivity
import hsy.HsyServer
import kotlinx.android.synthetic.main.activity_guide.*
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start: the launcher intent to SplashActivity, with the HSY domain pointed at the server stand-in;
 * prints each screen and dialog that opens, then starts again to show what the first start cached.
 * Run with `mvn -B test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Dialogs already printed; ShadowDialog keeps every dialog shown, so this offset stops the
     * second launch from printing them again.
     */
    private var dialogs = 0

    @Test
    fun start() {
        val server = HsyServer().start()
        RetrofitUrlManager.getInstance().putDomain(Api.HSY_DOMAIN_NAME, server.url)
        phone(app)
        // With nothing cached yet, the guide hands on to WebActivity at once.
        assertEquals(listOf("SplashActivity", "GuideActivity", "WebActivity"), launch().map { it.javaClass.simpleName })

        val store = SPUtils.getInstance()
        // Waits until every ad path stored under the adImg keys, from 0 up to adSize, is an
        // existing file.
        waitFor { (0 until store.getInt("com.dalvoza.xmadSize")).all { File(store.getString("com.dalvoza.xmadImg$it")).isFile } }
        println("next start, startup image ${store.getString("com.dalvoza.xmstartupImg")}")
        // With ads now cached, the guide stays open and is the last screen; the cast fails if the
        // guide did not stay.
        val guide = launch().last() as GuideActivity
        println("ad pages: ${guide.banner_guide.childCount}")
        server.stop()
    }

    /** Sends the launcher intent and follows the screens that open until 3 s pass with nothing new. */
    private fun launch(): List<Activity> {
        val screens = ArrayList<Activity>()
        var next: Intent? = launcher(app)
        var quietSince = System.currentTimeMillis()
        // Every new screen or dialog resets quietSince, so the loop ends only after 3000 ms in
        // which nothing new appeared.
        while (System.currentTimeMillis() - quietSince < 3000) {
            if (next != null) {
                // Loads the class named in the intent and starts it with that same intent, as the
                // system would.
                val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
                screens += start(type, next).get()
                println("screen: ${type.name}")
                quietSince = System.currentTimeMillis()
            }
            ShadowDialog.getShownDialogs().drop(dialogs).forEach {
                println("dialog: ${it.javaClass.name} ${texts(it.window!!.decorView)}")
                dialogs++
                quietSince = System.currentTimeMillis()
            }
            // Sleeping lets real threads such as network calls progress; idle(100) then runs
            // main-looper work that is due, such as delayed screen changes.
            Thread.sleep(20)
            idle(100)
            next = shadowOf(app).nextStartedActivity
        }
        return screens
    }
}
