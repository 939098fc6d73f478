/*
 * Shared executors chosen by kind of work: one disk thread, three network threads, and one that
 * runs tasks on the main looper.
 */
package com.common.app.executor

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object AppExecutors {
    // One thread, so queued store work keeps its order.
    private val disk = Executors.newSingleThreadExecutor()
    private val network = Executors.newFixedThreadPool(3)
    /**
     * Each task gets a new Handler and runs later on the main thread, never on the caller's
     * thread.
     */
    private val main = Executor { Handler(Looper.getMainLooper()).post(it) }

    fun diskIO(): Executor = disk

    fun networkIO(): Executor = network

    fun mainThread(): Executor = main
}
