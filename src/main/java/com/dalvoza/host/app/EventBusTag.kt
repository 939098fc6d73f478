/*
 * Defines string constants used as tags for event-bus messages.
 */
package com.dalvoza.host.app

interface EventBusTag {
    companion object {
        //扫码结果
        const val TAG_SCAN_RESULT = "TAG_SCAN_RESULT"

        //微信支付支付结果
        const val WX_PAY_RESULT = "WX_PAY_RESULT"
    }
}
