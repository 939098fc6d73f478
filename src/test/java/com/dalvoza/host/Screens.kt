package com.dalvoza.host

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Helpers of the tests: screens started as the app starts them, texts shown, and the clock. */
fun <T : Activity> start(type: Class<T>, intent: Intent? = null): ActivityController<T> {
    SPUtils.getInstance() // the app's utilities are up
    return Robolectric.buildActivity(type, intent).setup()
}

fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun click(root: View, text: String) = find(root, text)!!.performClick()

private fun find(view: View, text: String): View? = when {
    view is TextView && view.text.toString() == text -> view
    view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
    else -> null
}

fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Lets the clock and real threads run until the condition holds, for at most 10 s. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
        Thread.sleep(20)
        idle(20)
    }
    assertTrue("waited 10 s", condition())
}

fun toast(): String? = ShadowToast.getTextOfLatestToast()
