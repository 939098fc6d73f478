// Part of the BGAQRCode stand-in (see cn.bingoogolapple.qrcode.core.QRCodeView).
package cn.bingoogolapple.qrcode.zxing

import android.content.Context
import android.util.AttributeSet
import cn.bingoogolapple.qrcode.core.QRCodeView

/**
 * Decodes nothing, unlike BGAQRCode's ZXing view.
 */
class ZXingView(context: Context, attrs: AttributeSet?) : QRCodeView(context, attrs)
