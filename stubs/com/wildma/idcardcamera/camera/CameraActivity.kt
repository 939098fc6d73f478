// Stand-in for IDCardCamera's CameraActivity (a camera device, not rebuilt here): having no camera, it
// writes a placeholder picture for the side asked for and returns its path.
package com.wildma.idcardcamera.camera

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import java.io.File

class CameraActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val type = intent.getIntExtra(TAKE_TYPE, 0)
        val picture = Bitmap.createBitmap(428, 270, Bitmap.Config.ARGB_8888)
        picture.eraseColor(if (type == TYPE_IDCARD_FRONT) Color.LTGRAY else Color.GRAY)
        val file = File(filesDir, "idcard_$type.jpg")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        // The result is set and the activity finishes at once with no user step, whereas
        // IDCardCamera waits for the user to take and crop a photo.
        setResult(RESULT_CODE, Intent().putExtra(IMAGE_PATH, file.path))
        finish()
    }

    companion object {
        const val TYPE_IDCARD_FRONT = 1
        const val TYPE_IDCARD_BACK = 2
        const val REQUEST_CODE = 17
        const val RESULT_CODE = 18
        private const val TAKE_TYPE = "take_type"
        private const val IMAGE_PATH = "image_path"

        @JvmStatic
        fun toCameraActivity(activity: Activity, type: Int) {
            activity.startActivityForResult(Intent(activity, CameraActivity::class.java).putExtra(TAKE_TYPE, type), REQUEST_CODE)
        }

        @JvmStatic
        fun getImagePath(data: Intent?): String? = data?.getStringExtra(IMAGE_PATH)
    }
}
