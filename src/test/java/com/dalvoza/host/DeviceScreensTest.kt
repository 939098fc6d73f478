/*
 * Covers the screens that use device features: contacts, the ID-card camera and QR scanning.
 * Contacts come from a ContentProvider registered for the ContactsContract authority, and the
 * READ_CONTACTS permission is granted or refused through Robolectric. Results are checked where
 * the screens put them: toasts, started intents, activity results and EventBus posts. assertTopBar
 * runs last in each screen test because its back click finishes the screen.
 */
package com.dalvoza.host

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.os.Vibrator
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.View
import com.dalvoza.host.app.EventBusTag
import com.dalvoza.host.ui.contact.ContactActivity
import com.dalvoza.host.ui.id.IDActivity
import com.dalvoza.host.ui.scan.ScanActivity
import com.dalvoza.xm.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.wildma.idcardcamera.camera.CameraActivity
import kotlinx.android.synthetic.main.activity_id.*
import kotlinx.android.synthetic.main.activity_scan.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.simple.eventbus.EventBus
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DeviceScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The top bar shows the title and its back button closes the screen. */
    private fun assertTopBar(screen: Activity, title: String) {
        // Reads the title from QMUITopBarLayout's title view.
        assertEquals(title, screen.findViewById<QMUITopBarLayout>(R.id.topbar)!!.titleView!!.text.toString())
        screen.findViewById<View>(R.id.qmui_topbar_item_left_back)!!.performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun contactsListedWhenGrantedAndTapDials() {
        // Every query on the contacts authority returns the same two rows of name and number,
        // whatever the uri or selection; the other operations change nothing.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
                MatrixCursor(arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER)).apply {
                    addRow(arrayOf("张三", "13800000001"))
                    addRow(arrayOf("李四", "13800000002"))
                }
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        })
        // Granted before the screen starts, so it reads contacts without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val screen = start(ContactActivity::class.java).get()
        val list = screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerview)!!
        // Lets the loaded list bind and lay out its rows.
        idle(100)
        assertEquals(2, list.childCount)
        // Each row yields its name and then its phone, in layout order, as ContactAdapter binds
        // them.
        assertEquals(listOf("张三", "13800000001", "李四", "13800000002"), (0..1).flatMap { texts(list.findViewHolderForAdapterPosition(it)!!.itemView) })
        // Tapping the second row must open the dialer with that row's number as a tel: uri.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:13800000002", dial.action to dial.data.toString())
        assertTopBar(screen, "获取通讯录")
    }

    @Test
    fun contactsRefusedShowsMessage() {
        // Without the permission, the screen asks for READ_CONTACTS on start.
        val screen = start(ContactActivity::class.java).get()
        val asked = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), asked.requestedPermissions.toList())
        // Feeds a refusal back with the same request code, as the system would.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("您拒绝访问通讯录", toast())
    }

    @Test
    fun idCardFrontPhotoPathShown() {
        val screen = start(IDActivity::class.java).get()
        // The front-side button starts CameraActivity for a result.
        screen.btn_zheng.performClick()
        val camera = shadowOf(screen).nextStartedActivityForResult
        assertEquals(17, camera.requestCode)
        // CameraActivity run through setup produces its result code and intent right away.
        val shot = shadowOf(Robolectric.buildActivity(CameraActivity::class.java, camera.intent).setup().get())
        assertEquals(18, shot.resultCode)
        // Hands the camera's result back to IDActivity, as the system would.
        shadowOf(screen).receiveResult(camera.intent, shot.resultCode, shot.resultIntent)
        // IDActivity toasts the saved photo path; the file must exist, and its name ends with
        // _1.jpg.
        val path = toast()!!
        assertTrue(path, File(path).isFile && path.endsWith("_1.jpg"))
        assertTopBar(screen, "身份证拍照")
    }

    @Test
    fun scanShowsVibratesAndPostsWhenAsked() {
        var posted: Any? = null
        // Records anything posted under the scan tag.
        EventBus.getDefault().register(EventBusTag.TAG_SCAN_RESULT) { posted = it }
        val scanner = start(ScanActivity::class.java).get()
        // Scanning starts with the screen: the camera is open and spotting is on.
        assertTrue(scanner.zxingview.cameraOpen && scanner.zxingview.spotting)
        // Simulates a decoded QR code through the view's delegate.
        scanner.zxingview.mDelegate!!.onScanQRCodeSuccess("https://qr.example/1")
        assertEquals("https://qr.example/1", toast())
        // A successful scan vibrates for 200 ms.
        assertEquals(200L, shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds)
        // Without needCallBack, the screen stays open and posts nothing.
        assertFalse(scanner.isFinishing)
        assertEquals(null, posted)
        assertTopBar(scanner, "扫描二维码")

        // With needCallBack true, the result is posted on EventBus and the screen closes.
        val caller = start(ScanActivity::class.java, Intent(app, ScanActivity::class.java).putExtra("needCallBack", true)).get()
        caller.zxingview.mDelegate!!.onScanQRCodeSuccess("https://qr.example/2")
        assertEquals("https://qr.example/2", posted)
        assertTrue(caller.isFinishing)
    }
}
