/*
 * Shows a splash image, then after a delay opens the guide screen and closes itself. The image
 * comes from a stored URL when one is saved, else from a bundled drawable. A handler holds the
 * delayed start, and onDestroy clears it so nothing fires after the activity is gone.
 */
package com.dalvoza.host.ui

import android.content.Intent
import android.os.Handler
import com.blankj.utilcode.util.SPUtils
import com.evbelor.lib_base.base.BaseActivity
import com.dalvoza.host.app.GlideApp
import com.dalvoza.host.ui.banner.GuideActivity
import com.dalvoza.xm.R
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : BaseActivity() {
    private val handler = Handler()
    override fun getAct()=this
    override fun initData() {

    }

    override fun getContentView(): Int {
        return R.layout.activity_splash
    }

    override fun initView() {
        // Only the key's presence is checked, not its value, so any stored string is handed to
        // Glide.
        if(SPUtils.getInstance().contains("com.dalvoza.xmstartupImg")){
            GlideApp.with(this).load(SPUtils.getInstance().getString("com.dalvoza.xmstartupImg")).centerCrop().into(iv)
        }else{
            iv.setImageResource(R.drawable.ic_splash_xm)
        }

        // A launcher start that is not the task root returns to the running task
        if (!isTaskRoot) {
            val intent = intent
            if (intent != null) {
                val action = intent.action
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    // Returning here also skips the delayed start below, so no second guide screen
                    // is opened.
                    finish()
                    return
                }
            }
        }

        // The start runs 1500 ms later on this handler's looper; finish() right after
        // startActivity keeps the splash out of the back stack.
        handler.postDelayed({
            startActivity(Intent(this, GuideActivity::class.java))
            finish()
        }, 1500)
    }

    override fun onDestroy() {
        // Leaving during the delay drops the pending start of the guide screen.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
