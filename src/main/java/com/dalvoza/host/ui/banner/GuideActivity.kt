/*
 * Shows stored ad images in a banner with a skip countdown, then opens the web screen. The stored
 * ad count picks the path. With zero it goes straight on. With one, a five-second countdown leaves
 * on finish or tap. With any other count, a zero-second countdown whose end does nothing leaves
 * tapping it or the enter button as the way out. Every exit goes through gotoApp, which starts the
 * web screen and finishes this one.
 */
package com.dalvoza.host.ui.banner

import android.content.Intent
import android.widget.ImageView
import cn.bingoogolapple.bgabanner.BGABanner
import cn.bingoogolapple.bgabanner.BGALocalImageSize
import com.blankj.utilcode.util.SPUtils
import com.evbelor.lib_base.base.BaseActivity
import com.evbelor.lib_base.widget.CountDownTextView
import com.dalvoza.host.app.GlideApp
import com.dalvoza.host.ui.web.WebActivity
import com.dalvoza.xm.R
import kotlinx.android.synthetic.main.activity_guide.*
import java.util.Arrays
import java.util.concurrent.TimeUnit

class GuideActivity : BaseActivity() {
    override fun getAct()=this
    var images = ArrayList<String>()
    override fun initData() {

    }

    override fun getContentView(): Int {
        return R.layout.activity_guide
    }

    override fun initView() {
        // Defaults to 0 when nothing is stored, which sends the user straight to the web screen.
        val adSize = SPUtils.getInstance().getInt("com.dalvoza.xmadSize", 0)
        if (adSize == 0) {
            gotoApp()
            // Returning skips the banner setup, since gotoApp has already finished this activity.
            return
        } else if (adSize == 1) {
            countDownTextView.setNormalText("跳过").setCountDownText("跳过 | ", "s").setCloseKeepCountDown(false).setCountDownClickable(false).setShowFormatTime(false)
                    .setIntervalUnit(TimeUnit.SECONDS).setOnCountDownFinishListener {
                        gotoApp()
                    }.setOnClickListener {
                        gotoApp()
                    }
            // The countdown runs for 5 seconds; both its end and a tap lead to gotoApp.
            countDownTextView.startCountDown(5)
        }else{
            countDownTextView.setNormalText("跳过").setCountDownText("跳过 | ", "s").setCloseKeepCountDown(false).setCountDownClickable(false).setShowFormatTime(false)
                    .setIntervalUnit(TimeUnit.SECONDS).setOnCountDownFinishListener(GuideFinishListener)
                    .setOnClickListener {
                        gotoApp()
                    }
            // With 0 seconds and GuideFinishListener ignoring the end, a tap or the enter button
            // is the only way on.
            countDownTextView.startCountDown(0)
        }

        BGALocalImageSize(720, 1280, 320f, 640f)
        banner_guide.setAdapter(object : BGABanner.Adapter<ImageView, String> {
            override fun fillBannerItem(banner: BGABanner, itemView: ImageView, model: String?, position: Int) {
                // Each page loads its stored URL, showing the bundled splash drawable while
                // loading and when the load fails.
                GlideApp.with(this@GuideActivity).load(model).placeholder(R.drawable.ic_splash_hsy).error(R.drawable.ic_splash_hsy).centerCrop().dontAnimate().into(itemView)
            }
        })

        // Keys are indexed from 0. For example, adSize 2 reads com.dalvoza.xmadImg0 and
        // com.dalvoza.xmadImg1.
        val list = ArrayList<String>(adSize)
        for (i in 0 until adSize) {
            list.add(SPUtils.getInstance().getString("com.dalvoza.xmadImg" + i))
        }
        banner_guide.setData(list, Arrays.asList("", "", ""))
        // The view with id btn_guide_enter leaves through gotoApp; 0 is passed as the skip view
        // id.
        banner_guide.setEnterSkipViewIdAndDelegate(R.id.btn_guide_enter, 0) { gotoApp() }
    }

    // Nothing happens when the countdown ends
    private object GuideFinishListener : CountDownTextView.OnFinishListener {
        override fun onFinish() {
        }
    }

    /**
     * Shared exit for the countdown end, the tap and the enter button; finish() removes this
     * screen so back does not return to it.
     */
    fun gotoApp() {
        startActivity(Intent(this, WebActivity::class.java))
        finish()
    }
}
