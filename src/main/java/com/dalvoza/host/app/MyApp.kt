/*
 * Application subclass that saves itself as a static instance when created. It then sets up, in
 * order, the Umeng share SDK with WeChat credentials, Bugly, a named Retrofit base-URL domain, the
 * app database through AppDatabase.getDatabase, and AppInitializer. attachBaseContext installs
 * MultiDex before onCreate runs.
 */
package com.dalvoza.host.app

import android.content.Context
import androidx.multidex.MultiDex
import com.evbelor.lib_base.app.BaseApp
import com.dalvoza.host.data.network.api.Api
import com.dalvoza.host.ui.test.db.AppDatabase
import com.lib.init.AppInitializer
import com.tencent.bugly.Bugly
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import me.jessyan.retrofiturlmanager.RetrofitUrlManager

class MyApp : BaseApp() {
    override fun onCreate() {
        super.onCreate()
        // Assigned before any SDK setup, so later getInstance calls return this framework-created
        // object.
        instance = this
        // 友盟分享相关
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "")
        UMConfigure.setLogEnabled(true)
        PlatformConfig.setWeixin("YOUR_WEIXIN_APPID", "YOUR_WEIXIN_APPSECRET")

        // Bugly
        Bugly.init(this, "xxx", false)

        // 动态切换BaseUrl
        RetrofitUrlManager.getInstance().putDomain(Api.HSY_DOMAIN_NAME, Api.APP_HSY_DOMAIN)

        //数据库初始化
        AppDatabase.getDatabase(this)

        AppInitializer.init(this)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)

        MultiDex.install(base)
    }

    companion object {
        @Volatile
        private var instance: MyApp? = null

        fun getInstance(): MyApp {
            return instance ?: synchronized(this) {
                // Only if onCreate has not yet run does this build a bare MyApp, which has no base
                // context attached.
                instance ?: MyApp().also { instance = it }
            }
        }
    }
}
