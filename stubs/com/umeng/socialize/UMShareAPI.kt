// Stand-in for the Umeng share SDK (a sign-in service, not rebuilt here). There is no sign-in service
// here: a profile request completes only with a profile that a test's own call put in `profiles`, and
// fails otherwise.
package com.umeng.socialize

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.umeng.socialize.bean.SHARE_MEDIA

object PlatformConfig {
    /**
     * The keys are dropped here, while the Umeng SDK keeps them for WeChat sign-in.
     */
    @Suppress("UNUSED_PARAMETER")
    fun setWeixin(appId: String, appSecret: String) {
    }
}

interface UMAuthListener {
    fun onStart(platform: SHARE_MEDIA)

    fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>)

    fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable)

    fun onCancel(platform: SHARE_MEDIA, action: Int)
}

class UMShareAPI private constructor() {
    @Suppress("UNUSED_PARAMETER")
    fun getPlatformInfo(activity: Activity, platform: SHARE_MEDIA, listener: UMAuthListener) {
        Handler(Looper.getMainLooper()).post {
            listener.onStart(platform)
            val profile = profiles[platform]
            if (profile != null) {
                listener.onComplete(platform, ACTION_GET_PROFILE, profile)
            } else {
                listener.onError(platform, ACTION_GET_PROFILE, IllegalStateException("no sign-in service here"))
            }
        }
    }

    companion object {
        private const val ACTION_GET_PROFILE = 2
        private val api = UMShareAPI()

        /** Profiles by platform; only a test's own call puts one here. */
        val profiles = HashMap<SHARE_MEDIA, Map<String, String>>()

        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun get(context: Context) = api
    }
}
