package com.dalvoza.host

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvoza.host.data.network.api.Api
import com.dalvoza.host.ui.SplashActivity
import hsy.HsyServer
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The start: the launcher intent to SplashActivity against the HSY server stand-in; prints each screen
 * and dialog that opens. Run with `mvn -B test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val server = HsyServer().start()
        RetrofitUrlManager.getInstance().putDomain(Api.HSY_DOMAIN_NAME, server.url)
        val app = RuntimeEnvironment.getApplication()
        val screens = ArrayList<String>()
        var next: Intent? = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java)
        var dialogs = 0
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end && (next != null || dialogs == 0)) {
            if (next != null) {
                val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
                Robolectric.buildActivity(type, next).setup()
                screens += type.simpleName
                println("screen: ${type.name}")
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            ShadowDialog.getShownDialogs().drop(dialogs).forEach {
                println("dialog: ${it.javaClass.name} ${texts(it.window!!.decorView)}")
                dialogs++
            }
            next = shadowOf(app).nextStartedActivity
        }
        server.stop()
        assertEquals(listOf("SplashActivity", "GuideActivity", "WebActivity"), screens)
    }

    private fun texts(view: View): List<CharSequence> = when (view) {
        is TextView -> listOf(view.text)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
