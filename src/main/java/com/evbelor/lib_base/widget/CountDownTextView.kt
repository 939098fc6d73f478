/*
 * The builder-style setters each return the view, so calls chain. startCountDown then runs a
 * single Runnable on a main-looper Handler. The Runnable shows the current value, decrements
 * remaining and reposts itself one interval unit later until remaining reaches zero. remaining and
 * the Handler are the only state shared between ticks. Detaching the view cancels the pending tick
 * unless keep-counting was set.
 */
package com.evbelor.lib_base.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.concurrent.TimeUnit

/**
 * Shows prefix + remaining + suffix each interval unit, then the normal text, and calls the finish
 * listener. A count of 0 finishes at once.
 */
class CountDownTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun interface OnFinishListener {
        fun onFinish()
    }

    private var normalText: CharSequence = ""
    private var countDownPrefix = ""
    private var countDownSuffix = ""
    private var closeKeepCountDown = false
    private var showFormatTime = false
    private var intervalUnit = TimeUnit.SECONDS
    private var finishListener: OnFinishListener? = null
    /**
     * The value the next tick shows; it is counted in intervalUnit units.
     */
    private var remaining = 0L
    /**
     * Bound to the main looper, so posted ticks always set the text on the UI thread.
     */
    private val ticker = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            if (remaining <= 0) {
                text = normalText
                finishListener?.onFinish()
                return
            }
            // With formatting on, 90 remaining in SECONDS shows "01:30", and 2 in MINUTES becomes
            // 120 s, which shows "02:00". With formatting off, the raw number is shown.
            val shown = if (showFormatTime) DateUtils.formatElapsedTime(intervalUnit.toSeconds(remaining)) else remaining.toString()
            text = countDownPrefix + shown + countDownSuffix
            // The value is shown before it is decremented. startCountDown(5) shows 5 at once and 1
            // after 4 s; at 5 s the tick finds 0, restores the normal text and calls the listener.
            remaining--
            ticker.postDelayed(this, intervalUnit.toMillis(1))
        }
    }

    /**
     * Also shows the text now, so the view reads correctly before any count starts.
     */
    fun setNormalText(normal: CharSequence) = apply {
        normalText = normal
        text = normal
    }

    fun setCountDownText(prefix: String, suffix: String) = apply {
        countDownPrefix = prefix
        countDownSuffix = suffix
    }

    /** false: the count stops when the view is closed (detached). */
    fun setCloseKeepCountDown(keep: Boolean) = apply { closeKeepCountDown = keep }

    /** Taps reach the click listener while the view counts (the guide's skip). */
    @Suppress("UNUSED_PARAMETER")
    fun setCountDownClickable(clickable: Boolean) = this

    fun setShowFormatTime(show: Boolean) = apply { showFormatTime = show }

    fun setIntervalUnit(unit: TimeUnit) = apply { intervalUnit = unit }

    fun setOnCountDownFinishListener(listener: OnFinishListener) = apply { finishListener = listener }

    fun startCountDown(count: Long) {
        // Drops any pending tick first, so a restart never leaves two chains counting the same
        // remaining value.
        ticker.removeCallbacks(tick)
        remaining = count
        // The first value is shown synchronously, so the call must be made on the main thread.
        tick.run()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Once the tick is removed, the finish listener is never called for that count.
        if (!closeKeepCountDown) ticker.removeCallbacks(tick)
    }
}
