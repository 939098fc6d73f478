// Stand-in for BGAQRCode's scanner view (a camera device, not rebuilt here): the camera calls keep only
// their state; a decoded result reaches the screen through its Delegate methods.
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class QRCodeView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface Delegate {
        fun onScanQRCodeSuccess(result: String?)

        fun onCameraAmbientBrightnessChanged(isDark: Boolean)

        fun onScanQRCodeOpenCameraError()
    }

    class ScanBoxView {
        var onlyScanBoxArea = false
            private set

        fun setOnlyDecodeScanBoxArea(only: Boolean) {
            onlyScanBoxArea = only
        }
    }

    val scanBoxView = ScanBoxView()
    var mDelegate: Delegate? = null
        private set
    var cameraOpen = false
        private set
    var spotting = false
        private set

    fun setDelegate(delegate: Delegate) {
        mDelegate = delegate
    }

    fun startCamera() {
        cameraOpen = true
    }

    fun startSpot() {
        spotting = true
    }

    /**
     * This draws no scan box; BGAQRCode's version also shows the scan rectangle.
     */
    fun startSpotAndShowRect() {
        startSpot()
    }

    fun stopCamera() {
        cameraOpen = false
        spotting = false
    }
}
