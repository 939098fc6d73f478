/*
 * Tests the version check and ad caching behind WebActivity, DialogUtils' update and message
 * dialogs, and the APK download. Before each test, the store is cleared, VersionRepository's
 * singleton is reset, and phone() prepares the app. The HSY domain is also routed to this test's
 * HsyServer, which @After stops. Retrofit calls and image downloads run on real threads, so
 * results are awaited with waitFor, and an empty observeForever observer keeps each LiveData the
 * repository returns active while the test reads its value.
 */
package com.dalvoza.host

import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.content.Intent
import com.blankj.utilcode.util.SPUtils
import com.dalvoza.host.data.VersionRepository
import com.dalvoza.host.data.model.BaseEntity
import com.dalvoza.host.data.model.VersionEntity
import com.dalvoza.host.data.network.NetworkManager
import com.dalvoza.host.data.network.api.Api
import com.dalvoza.host.dialog.DialogUtils
import com.dalvoza.host.ui.web.WebActivity
import hsy.HsyServer
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class WebTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read fresh on each use from SPUtils' default store.
     */
    private val store get() = SPUtils.getInstance()
    private val server = HsyServer().start() // a new address each test: Aria keeps its tasks by URL for the process

    @Before
    fun pointAtServer() {
        store.clear(true)
        // each test is a fresh process with a fresh app: the repository must not keep an earlier test's context
        VersionRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        phone(app)
        RetrofitUrlManager.getInstance().putDomain(Api.HSY_DOMAIN_NAME, server.url)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Defaults to the latest dialog and returns every text in its window.
     */
    private fun dialogTexts(dialog: Dialog = ShadowDialog.getLatestDialog()) = texts(dialog.window!!.decorView)

    /** Aria downloads for the whole process: a test that starts downloads lets them end. */
    private fun waitForCachedImages() = waitFor {
        (0..2).map { store.getString("com.dalvoza.xmadImg$it") }.plus(store.getString("com.dalvoza.xmstartupImg")).all { File(it).isFile }
    }

    /**
     * A version answer with code 0, the given forceUpdate and a relative download path. The update
     * test expects that path to be appended to the HSY domain.
     */
    private fun entity(forceUpdate: Int) =
        BaseEntity(0, "新版本", VersionEntity(forceUpdate, "/files/app.apk", null, "2", VersionEntity.AdImgUrls("", emptyList())))

    @Test
    fun webScreenShowsSiteOffersUpdateAndCachesAdImages() {
        val web = start(WebActivity::class.java).get()
        assertEquals(Api.APP_HSY_DOMAIN, shadowOf(web.mAgentWeb.webCreator.webView).lastLoadedUrl)
        // The update dialog and the ad version key come from separate requests, so the test waits
        // for both.
        waitFor { "立即更新" in dialogTexts() && store.contains("com.dalvoza.xmadImgVer") }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialogTexts(dialog).containsAll(listOf("1.1 版：修复已知问题，体验更流畅", "暂不更新")))
        // A non-forced update has a later button and can be cancelled.
        assertTrue(shadowOf(dialog).isCancelable)

        // The repository singleton keeps the context it was first given; expected paths are built
        // from that context's filesDir.
        val files = VersionRepository.getInstance(web, NetworkManager.getInstance()).context.filesDir.path
        assertEquals(3, store.getInt("com.dalvoza.xmadSize"))
        // Ad files are named with the ad version first: version "2" and index 2 give
        // 2_com.dalvoza.xm_ad2.png. The startup image has no version prefix.
        assertEquals("$files/2_com.dalvoza.xm_ad2.png", store.getString("com.dalvoza.xmadImg2"))
        assertEquals("2", store.getString("com.dalvoza.xmadImgVer"))
        assertEquals("#FF3366CC", store.getString("com.dalvoza.xmloadingFontColor"))
        val startup = File(store.getString("com.dalvoza.xmstartupImg"))
        assertEquals("$files/com.dalvoza.xm_startup.png", startup.path)
        waitForCachedImages()
        // After the downloads end, the cached startup image must match the server's file in size.
        assertEquals(File("stubs/hsy/startup.png").length(), startup.length())
    }

    @Test
    fun forcedUpdateHasNoLaterAndCannotBeCancelled() {
        DialogUtils.UpdateDialog(Robolectric.setupActivity(Activity::class.java), entity(1))
        assertFalse("暂不更新" in dialogTexts())
        assertTrue("立即更新" in dialogTexts())
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable)
    }

    @Test
    fun otherAnswerShowsItsMessageAndFailedCallShowsLoadFailed() {
        // An installed versionName equal to the server's makes the screen toast the current
        // version instead of offering an update.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.1"
        start(WebActivity::class.java)
        waitFor { toast() == "已是最新版本 1.1" }
        assertFalse(ShadowDialog.getShownDialogs().any { "立即更新" in dialogTexts(it) })

        // RetrofitUrlManager applies on each call, so the next screen's request goes to the
        // failing address without rebuilding the client.
        RetrofitUrlManager.getInstance().putDomain(Api.HSY_DOMAIN_NAME, "http://127.0.0.1:9")
        start(WebActivity::class.java)
        waitFor { toast() == "加载失败" }
    }

    @Test
    fun serverErrorWithoutBodyIsReportedAsAnError() {
        // Listens on a free loopback port. The daemon thread reads each request's headers up to
        // the blank line, answers 500 with an empty body and closes the connection.
        val failing = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        thread(isDaemon = true) {
            while (true) failing.accept().use {
                it.getInputStream().bufferedReader().lineSequence().takeWhile(String::isNotEmpty).count()
                it.getOutputStream().write("HTTP/1.1 500 Internal Server Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
            }
        }
        RetrofitUrlManager.getInstance().putDomain(Api.HSY_DOMAIN_NAME, "http://127.0.0.1:${failing.localPort}")
        val repository = VersionRepository.getInstance(app, NetworkManager.getInstance())
        // Both the version check and ad caching must end in state 1, the error state.
        for (answer in listOf(repository.getVersion(mapOf("version" to "1.0")), repository.cacheAdImages(mapOf("version" to "1.0")))) {
            answer.observeForever { }
            waitFor { answer.value?.state == 1 }
        }
    }

    @Test
    fun cacheAdImagesComparesVersionAsNumber() {
        val repository = VersionRepository.getInstance(app, NetworkManager.getInstance())
        // Stored as a number: 10 is above the server's 2, so nothing is cached. If the versions
        // were compared as text, "10" would sort below "2" and the ads would be cached.
        store.put("com.dalvoza.xmadImgVer", 10L)
        val answer = repository.cacheAdImages(mapOf("version" to "1.0"))
        answer.observeForever { }
        waitFor { answer.value?.state == 0 }
        // Gives any late write time to land before checking that adSize was never written.
        Thread.sleep(500)
        assertEquals(-1, store.getInt("com.dalvoza.xmadSize", -1))

        // 1 is below 2, so the ads are cached, the stored version becomes 2 and three images are
        // recorded.
        store.put("com.dalvoza.xmadImgVer", 1L)
        val again = repository.cacheAdImages(mapOf("version" to "1.0"))
        again.observeForever { }
        waitFor { store.getLong("com.dalvoza.xmadImgVer") == 2L }
        assertEquals(3, store.getInt("com.dalvoza.xmadSize"))
        waitForCachedImages()
    }

    @Test
    fun updateDownloadsApkAndInstallsItOrReportsFailure() {
        val activity = Robolectric.setupActivity(Activity::class.java)
        val downloads = activity.getSystemService(DownloadManager::class.java)!!
        // The first pass succeeds and the second fails; each pass opens a fresh dialog and clicks
        // update.
        for (status in listOf(DownloadManager.STATUS_SUCCESSFUL, DownloadManager.STATUS_FAILED)) {
            DialogUtils.UpdateDialog(activity, entity(0))
            click(ShadowDialog.getLatestDialog().window!!.decorView, "立即更新")
            val all = downloads.query(DownloadManager.Query())
            var id = 0L
            // The highest id is the request just enqueued.
            while (all.moveToNext()) id = maxOf(id, all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID)))
            val request = shadowOf(downloads).getRequest(id)
            assertEquals(Api.APP_HSY_DOMAIN + "/files/app.apk", shadowOf(request).uri.toString())
            shadowOf(request).status = status
            // The activity's completion receiver reads the request's status and acts on it.
            app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
            idle(10)
        }
        // Only the successful pass starts an installer, which opens the APK as a content uri; the
        // failed pass only shows a toast.
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("content://com.dalvoza.xm.provider/download/app.apk", install.data.toString())
        assertEquals("下载失败", toast())
    }

    @Test
    fun messageDialogShowsMessageWithOk() {
        DialogUtils.showMsg(Robolectric.setupActivity(Activity::class.java), "已保存")
        // Blank texts from the dialog's empty views are filtered out before comparing.
        assertEquals(listOf("已保存", "确定"), dialogTexts().filter { it.isNotBlank() })
    }
}
