/*
 * Keeps one lazily created, process-wide stack of activities that callers add to and remove from.
 * exitApp finishes every tracked activity, asks the system to kill this package's background
 * processes, then ends the process with status 0.
 */
package com.evbelor.lib_base.util

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import java.util.Stack
import kotlin.system.exitProcess

class AcitivityManager private constructor() {
    val activityStack = Stack<Activity>()

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    /**
     * Only activities still in the stack are finished, so a repeated call for the same activity
     * does nothing.
     */
    fun removeActivity(activity: Activity) {
        if (activityStack.contains(activity)) {
            activity.finish()
            activityStack.remove(activity)
        }
    }

    /**
     * Throws NoSuchElementException when the stack is empty.
     */
    fun getTopActivity(): Activity {
        return activityStack.lastElement()
    }

    fun clearActivity() {
        activityStack.forEach {
            it.finish()
        }
        activityStack.clear()
    }

    fun exitApp(context: Context) {
        clearActivity()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.killBackgroundProcesses(context.packageName)
        exitProcess(0)
    }

    companion object {
        val instance by lazy { AcitivityManager() }
    }
}
