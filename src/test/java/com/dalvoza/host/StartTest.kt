/*
 * Covers app start. It checks app-level setup and SplashActivity's image and timed hand-off. It
 * checks GuideActivity's three paths by cached ad count: none goes on at once, one counts down,
 * and several show pages with an enter button. It also checks AcitivityManager's stack. Each test
 * starts from an empty store, so no ads or startup image are cached unless the test puts them
 * there.
 */
package com.dalvoza.host

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.graphics.Bitmap
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.dalvoza.host.app.MyApp
import com.dalvoza.host.ui.SplashActivity
import com.dalvoza.host.ui.banner.GuideActivity
import com.dalvoza.host.ui.web.WebActivity
import com.dalvoza.xm.R
import com.evbelor.lib_base.util.AcitivityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlinx.android.synthetic.main.activity_guide.*
import kotlinx.android.synthetic.main.activity_splash.*
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * clear(true) commits synchronously, so the store is empty before the test body runs.
     */
    @Before
    fun clearStore() = SPUtils.getInstance().clear(true)

    /**
     * Consumes the next started activity, so every check sees only launches made since the last
     * one.
     */
    private fun nextScreen() = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun appInitialisesItsUtilitiesAndHandsItselfOn() {
        assertSame(app, MyApp.getInstance())
        assertSame(app, Utils.getApp())
    }

    @Test
    fun splashShowsBuiltInImageThenOpensGuide() {
        val splash = start(SplashActivity::class.java, launcher(app)).get()
        val iv = splash.iv
        // The built-in drawable shows when no startup image is stored.
        assertEquals(R.drawable.ic_splash_xm, shadowOf(iv.drawable).createdFromResId)
        // Nothing has opened at 1400 ms, and the guide opens by 1500 ms, so the hand-off falls
        // between them.
        idle(1400)
        assertNull(nextScreen())
        idle(100)
        assertEquals(GuideActivity::class.java.name, nextScreen())
        assertTrue(splash.isFinishing)
    }

    @Test
    fun splashShowsStoredStartupImage() {
        val file = File(app.filesDir, "startup.png")
        // Writes a real 9x16 PNG and stores its path as the startup image; the image loads
        // asynchronously, hence the waitFor.
        file.outputStream().use { Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        SPUtils.getInstance().put("com.dalvoza.xmstartupImg", file.path)
        val iv = start(SplashActivity::class.java, launcher(app)).get().iv
        waitFor { iv.drawable is BitmapDrawable }
        assertNotEquals(R.drawable.ic_splash_xm, shadowOf(iv.drawable).createdFromResId)
    }

    @Test
    fun launcherStartThatIsNotTaskRootClosesSplash() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java, launcher(app))
        // Must be set before setup: a launcher start that is not the task root closes the splash,
        // and the guide never opens.
        shadowOf(controller.get()).setIsTaskRoot(false)
        val splash = controller.setup().get()
        assertTrue(splash.isFinishing)
        idle(2000)
        assertNull(nextScreen())
    }

    @Test
    fun guideWithoutAdsOpensWebAtOnce() {
        // With no adSize stored, the guide opens WebActivity at once.
        val guide = start(GuideActivity::class.java).get()
        assertEquals(WebActivity::class.java.name, nextScreen())
        assertTrue(guide.isFinishing)
    }

    @Test
    fun guideWithOneAdCountsDownToWebAndTapSkips() {
        // With one ad, the countdown starts at 5: the prefix, 5 and the suffix show at once. At
        // 4500 ms it shows 1, and at 5000 ms the normal text returns and web opens.
        SPUtils.getInstance().put("com.dalvoza.xmadSize", 1)
        var countDown = start(GuideActivity::class.java).get().countDownTextView
        assertEquals("跳过 | 5s", countDown.text.toString())
        idle(4500)
        assertEquals("跳过 | 1s", countDown.text.toString())
        assertNull(nextScreen())
        idle(1000)
        assertEquals("跳过", countDown.text.toString())
        assertEquals(WebActivity::class.java.name, nextScreen())

        countDown = start(GuideActivity::class.java).get().countDownTextView
        // A tap on the countdown opens web before the count ends.
        countDown.performClick()
        assertEquals(WebActivity::class.java.name, nextScreen())
    }

    @Test
    fun guideWithThreeAdsShowsPagesAndEnterOpensWeb() {
        SPUtils.getInstance().put("com.dalvoza.xmadSize", 3)
        // Only the paths are stored; the pages are built without the files existing.
        for (i in 0..2) SPUtils.getInstance().put("com.dalvoza.xmadImg$i", "/ads/$i.png")
        val guide = start(GuideActivity::class.java).get()
        assertEquals(3, guide.banner_guide.childCount)
        // With several ads there is no countdown, so nothing opens on its own.
        idle(5000)
        assertNull(nextScreen())
        guide.btn_guide_enter.performClick()
        assertEquals(WebActivity::class.java.name, nextScreen())
    }

    @Test
    fun activityManagerKeepsAStack() {
        val manager = AcitivityManager.instance
        manager.clearActivity()
        // On an empty stack, getTopActivity throws rather than returning null.
        assertThrows(NoSuchElementException::class.java) { manager.getTopActivity() }
        val first = Robolectric.buildActivity(Activity::class.java).create().get()
        val second = Robolectric.buildActivity(Activity::class.java).create().get()
        val untracked = Robolectric.buildActivity(Activity::class.java).create().get()
        manager.addActivity(first)
        manager.addActivity(second)
        assertSame(second, manager.getTopActivity())
        // Removing an activity that was never added leaves it running; removing a tracked one
        // finishes it, and the previous one becomes the top.
        manager.removeActivity(untracked)
        assertFalse(untracked.isFinishing)
        manager.removeActivity(second)
        assertTrue(second.isFinishing)
        assertSame(first, manager.getTopActivity())
        // Clearing finishes every tracked activity and empties the stack.
        manager.clearActivity()
        assertTrue(first.isFinishing)
        assertTrue(manager.activityStack.isEmpty())
    }
}
