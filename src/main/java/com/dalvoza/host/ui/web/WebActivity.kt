/*
 * initView loads the HSY domain into an AgentWeb page that fills container and keeps it in
 * mAgentWeb, which the tests read. initData builds WebViewModel through InjectorUtil's factory and
 * passes the LiveData from GetVersion to handleData. The callback given to handleData opens
 * DialogUtils.UpdateDialog with the data. WebTest expects an update dialog when a newer version
 * exists, a latest-version toast otherwise, and a load-failed toast when the call fails.
 */
package com.dalvoza.host.ui.web

import android.content.Context
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProviders
import com.dalvoza.host.data.network.api.Api
import com.dalvoza.host.dialog.DialogUtils
import com.dalvoza.host.dialog.InjectorUtil
import com.dalvoza.xm.R
import com.evbelor.lib_base.base.BaseActivity
import com.just.agentweb.AgentWeb
import kotlinx.android.synthetic.main.activity_web.*

/**
 * Shows the HSY site and checks for a newer version of the app.
 */
class WebActivity : BaseActivity() {

    lateinit var mAgentWeb: AgentWeb

    override fun getAct(): Context = this

    override fun getContentView() = R.layout.activity_web

    override fun initView() {
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            .closeIndicator()
            .createAgentWeb()
            .ready()
            .go(Api.APP_HSY_DOMAIN)
    }

    override fun initData() {
        val viewModel = ViewModelProviders.of(this, InjectorUtil.getWebFactory(this)).get(WebViewModel::class.java)
        // The installed versionName is sent as the "version" query value; a null name is sent as
        // an empty string.
        val map = mapOf("version" to packageManager.getPackageInfo(packageName, 0).versionName.orEmpty())
        handleData(viewModel.GetVersion(map)) {
            DialogUtils.UpdateDialog(this, it)
        }
    }
}
