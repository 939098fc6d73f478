// Stand-in for the Bugly crash SDK: the real one reports to outside hosts, which no run here may reach,
// so this one does nothing.
package com.tencent.bugly

import android.content.Context

object Bugly {
    @Suppress("UNUSED_PARAMETER")
    fun init(context: Context, appId: String, isDebug: Boolean) {
    }
}
