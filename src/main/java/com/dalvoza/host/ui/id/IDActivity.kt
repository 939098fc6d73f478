/*
 * Offers buttons for photographing the front or back of an ID card through the library's
 * CameraActivity. The image path comes back through onActivityResult and is shown in a toast.
 */
package com.dalvoza.host.ui.id

import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.ToastUtils
import com.evbelor.lib_base.base.BaseActivity
import com.dalvoza.xm.R
import com.wildma.idcardcamera.camera.CameraActivity
import kotlinx.android.synthetic.main.activity_id.*

class IDActivity : BaseActivity() {



    override fun initData() {
    }

    override fun getAct(): Context = this

    override fun getContentView(): Int = R.layout.activity_id

    override fun initView() {
        topbar.setTitle("身份证拍照")
        topbar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        btn_shouchi.setOnClickListener {
            captureHandheld()
        }
        btn_zheng.setOnClickListener {
            captureFrontSide()

        }
        btn_fan.setOnClickListener {
            captureBackSide()
        }
    }
    fun captureHandheld(){
    }
    //正面
    fun captureFrontSide(){
        // The type constant selects the front-side capture, and the result returns through
        // onActivityResult with CameraActivity.REQUEST_CODE.
        CameraActivity.toCameraActivity(this,CameraActivity.TYPE_IDCARD_FRONT)
    }
    //反面
    fun captureBackSide(){
        CameraActivity.toCameraActivity(this,CameraActivity.TYPE_IDCARD_BACK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both codes must match, so a cancelled capture or another request's result is ignored.
        if (requestCode == CameraActivity.REQUEST_CODE && resultCode == CameraActivity.RESULT_CODE) {
            val path = CameraActivity.getImagePath(data)
            // A null or blank path gives no toast.
            if (!path.isNullOrBlank()) {
                ToastUtils.showShort(path)
            }
        }
    }

}
