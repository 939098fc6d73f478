/*
 * Runs a camera QR-code scanner screen. onStart starts the camera and spotting, and onStop stops
 * the camera again. Each successful scan shows the text in a toast, vibrates and restarts
 * spotting. When the needCallBack extra was passed as true, the result is also posted on the
 * EventBus under TAG_SCAN_RESULT and the screen closes.
 */
package com.dalvoza.host.ui.scan

import android.content.Context
import android.os.Vibrator
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.evbelor.lib_base.base.BaseActivity
import com.dalvoza.host.app.EventBusTag
import com.dalvoza.xm.R
import kotlinx.android.synthetic.main.activity_scan.*
import org.simple.eventbus.EventBus

class ScanActivity : BaseActivity(), QRCodeView.Delegate {
    override fun getContentView(): Int {
        return R.layout.activity_scan
    }

    override fun getAct(): Context {
        return this
    }

    override fun initView() {
        topbar.setTitle("扫描二维码")
        topbar.addLeftBackImageButton().setOnClickListener { finish() }
        if (intent.hasExtra("needCallBack")) {
            // needCallBack is only overwritten when the extra is present, so without it the value
            // stays false and scans never post or finish.
            needCallBack = intent.getBooleanExtra("needCallBack", false)
        }
        // This activity receives the scan-success, brightness and camera-error callbacks below.
        zxingview.setDelegate(this)
        //设置扫描区域是否是整个扫描框
        zxingview.scanBoxView.setOnlyDecodeScanBoxArea(false) //true: 只识别扫描框中的二维码图片
    }


    override fun initData() {
    }

    override fun onStart() {
        super.onStart()
        //显示扫描的预览界面
        zxingview.startCamera()
        zxingview.startSpotAndShowRect()
    }

    override fun onStop() {
        //停止前预览的界面
        zxingview.stopCamera()
        super.onStop()
    }

    /**
     * 振动一下
     */
    fun vibrate() {
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(200)
    }

    /**
     * result may be null; it is passed on unchanged to the toast and to the event.
     */
    override fun onScanQRCodeSuccess(result: String?) {
        ToastUtils.showShort(result)
        vibrate()
        // Spotting is restarted so further codes can be read while the screen stays open.
        zxingview.startSpot()
        if (needCallBack) {
            EventBus.getDefault().post(result, EventBusTag.TAG_SCAN_RESULT)
            finish()
        }

    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    override fun onScanQRCodeOpenCameraError() {
        LogUtils.e("打开相机出错")
    }

    /**
     * Read in onScanQRCodeSuccess to decide whether a result is posted and the screen closes.
     */
    var needCallBack = false

}
