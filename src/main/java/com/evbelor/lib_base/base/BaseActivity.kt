/*
 * Provides a base screen whose onCreate sets the layout from getContentView, then calls initView
 * before initData, so views exist before data loading starts. One lazily built tip dialog is
 * shared by showProgress, dismissProgress and handleData. handleData maps each Resource a LiveData
 * emits to showing that dialog, running a callback, or showing an error toast.
 */
package com.evbelor.lib_base.base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import com.blankj.utilcode.util.ToastUtils
import com.evbelor.lib_base.data.Resource
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

abstract class BaseActivity: AppCompatActivity() {
    abstract fun getContentView(): Int

    abstract fun initView()

    abstract fun initData()

    abstract fun getAct(): Context

    private var progressDialog: QMUITipDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentView())
        initView()
        initData()
    }

    /**
     * Builds the dialog only on the first call, with getAct() as its context, and reuses it
     * afterwards; because it is cancelable, the user can close it while the request keeps running.
     */
    fun showProgress() {
        if (progressDialog == null) {
            // icon type 1: loading spinner
            progressDialog = QMUITipDialog.Builder(getAct()).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord("正在加载").create()
            progressDialog?.setCancelable(true)
            progressDialog?.setCanceledOnTouchOutside(true)
        }
        progressDialog?.show()
    }

    fun dismissProgress() {
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }

    fun <T> handleData(liveData: LiveData<Resource<T>>, action: ((data: T) -> Unit)) {
        liveData.observe(this) {
            when {
                //正在请求
                it?.state == 2 -> showProgress()
                // State 0 with null data does not count as success and falls through to the else
                // branch.
                it?.data != null && it.state == 0 -> {
                    dismissProgress()
                    action(it.data)
                }
                //请求失败
                else -> {
                    // Also reached for a null resource; empty messages skip the toast, and the dialog
                    // is always dismissed.
                    val message = it?.message
                    if (!message.isNullOrEmpty())
                        ToastUtils.showShort(message)
                    dismissProgress()
                }
            }
        }

    }

    /**
     * Clearing the reference means a later showProgress call builds a new dialog instead of
     * reusing this one.
     */
    override fun onDestroy() {
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroy()
    }
}
