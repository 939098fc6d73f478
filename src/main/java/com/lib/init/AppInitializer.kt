/*
 * Passes the Application to the utility library so that Utils.getApp() returns it, as StartTest
 * asserts.
 */
package com.lib.init

import android.app.Application
import com.blankj.utilcode.util.Utils

/**
 * Initialises what the app's utilities need at start; no manifest merging does it here.
 */
object AppInitializer {
    fun init(app: Application) {
        Utils.init(app)
    }
}
