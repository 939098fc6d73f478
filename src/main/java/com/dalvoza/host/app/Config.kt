/*
 * Holds string keys naming share and payment platforms as compile-time constants on the companion.
 */
package com.dalvoza.host.app

interface Config {
    companion object {
        const val WEIXIN = "WEIXIN"
        const val WEIXIN_TIMELINE = "WEIXIN_TIMELINE"
        const val QQ = "QQ"
        const val SINA = "SINA"
        const val ALIPAY = "ALIPAY"
    }
}
