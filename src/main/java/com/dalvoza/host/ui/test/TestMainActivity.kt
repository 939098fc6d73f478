/*
 * Lists stored addresses from TestMainViewModel and opens XZSActivity with the chosen address as
 * the "url" extra. The addrs list is created here, passed to TestMainAdapter and refilled in place
 * by refreshData. Entering a non-blank address inserts it through the view model, refreshes the
 * list and then opens it. Tapping a listed item opens that item's address.
 */
package com.dalvoza.host.ui.test

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.evbelor.lib_base.base.BaseActivity
import com.dalvoza.host.dialog.InjectorUtil
import com.dalvoza.host.ui.test.db.Address
import com.dalvoza.host.ui.xiaozishe.XZSActivity
import com.dalvoza.xm.R
import kotlinx.android.synthetic.main.activity_test_main.*

class TestMainActivity : BaseActivity() {
    override fun getAct(): Context {
        return this
    }

    override fun getContentView(): Int {
        return R.layout.activity_test_main
    }

    override fun initView() {
        mTestMainViewModel = ViewModelProviders.of(this, InjectorUtil.getTestMainFactory())
                .get(TestMainViewModel::class.java)
        addrAdapter = TestMainAdapter(R.layout.item_addr, addrs, mTestMainViewModel)
        // With reverseLayout set to true, the list is laid out from the bottom, so the first
        // element of addrs appears at the bottom.
        recyclerview.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, true)
        recyclerview.addItemDecoration(DividerItemDecoration(this, RecyclerView.VERTICAL))
        recyclerview.adapter = addrAdapter

        addrAdapter.setOnItemClickListener { adapter, view, position ->
            var intent = Intent(this, XZSActivity::class.java)
            // position is used directly as an index into addrs.
            intent.putExtra("url", addrs.get(position).address)
            startActivity(intent)
        }
        btn_go.setOnClickListener {
            // Empty or whitespace-only input shows a toast and returns without inserting or
            // navigating.
            if (et_addr.text.isNullOrBlank()) {
                ToastUtils.showLong("请输入地址")
                return@setOnClickListener
            } else {
                mTestMainViewModel.insert(Address(et_addr.text.toString()))
                refreshData()
                var intent = Intent(this@TestMainActivity, XZSActivity::class.java)
                intent.putExtra("url", et_addr.text.toString())
                startActivity(intent)
            }
        }
    }

    override fun initData() {
        refreshData()
    }

    // The contents of addrs are cleared and refilled rather than the list being replaced, because
    // the adapter was built with this same list object; notifyDataSetChanged then redraws every
    // row.
    fun refreshData() {
        handleData(mTestMainViewModel.addresses) { data ->
            addrs.clear()
            addrs.addAll(data)
            addrAdapter.notifyDataSetChanged()
        }
    }

    // Assigned in initView; refreshData reads it, so initView must run before initData.
    lateinit var mTestMainViewModel: TestMainViewModel
    var addrs = ArrayList<Address>()
    lateinit var addrAdapter: TestMainAdapter
}
