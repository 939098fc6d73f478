// Stand-in for the Umeng common SDK (a sign-in and share service, not rebuilt here): it keeps nothing and
// reaches no host.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    @Suppress("UNUSED_PARAMETER")
    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String) {
    }

    @Suppress("UNUSED_PARAMETER")
    fun setLogEnabled(enabled: Boolean) {
    }
}
