/*
 * The other test classes drive screens through these functions. start runs an activity through
 * setup, and phone prepares the app before any network or storage work. idle and waitFor advance
 * the paused main looper while real threads work in the background. texts and find walk a view
 * tree depth first in child order, so results follow layout order, and toast reads the latest
 * toast's own view.
 */
package com.dalvoza.host

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvoza.host.ui.SplashActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Helpers of the tests: screens started as the app starts them, texts shown, and the clock. */
fun <T : Activity> start(type: Class<T>, intent: Intent? = null): ActivityController<T> =
    Robolectric.buildActivity(type, intent).setup()

/** The intent the launcher sends. */
fun launcher(context: Context): Intent =
    Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, SplashActivity::class.java)

/**
 * What a phone has and Robolectric lacks: the permissions granted at install (INTERNET) and by the user
 * in settings (storage), free space, and the public folders under external storage.
 */
fun phone(app: Application) {
    shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    // Registers free space for filesDir, so storage checks there find room.
    ShadowStatFs.registerStats(app.filesDir, 1000, 1000, 1000)
    // Makes the public-directory lookup return the external storage root.
    ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
}

/**
 * Button and EditText are TextViews too. For example, a layout holding a TextView "A" and a frame
 * with a Button "B" gives ["A", "B"].
 */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * Throws NullPointerException when no TextView shows exactly that text.
 */
fun click(root: View, text: String) = find(root, text)!!.performClick()

private fun find(view: View, text: String): View? = when {
    view is TextView && view.text.toString() == text -> view
    // The sequence stops at the first match in depth-first order.
    view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
    else -> null
}

/**
 * Advances the paused main looper's clock and runs the tasks that fall due within that time; real
 * threads are not moved on.
 */
fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Lets the clock and real threads run until the condition holds, for at most 10 s. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
        // The sleep lets real threads progress; idle then delivers what they posted to the main
        // thread.
        Thread.sleep(20)
        idle(20)
    }
    // Checks once more, so a condition met on the last pass still succeeds.
    assertTrue("waited 10 s", condition())
}

/** ToastUtils shows its text in a view of its own. */
fun toast(): String? = ShadowToast.getLatestToast()?.view?.let { texts(it).firstOrNull() }
