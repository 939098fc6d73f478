// Part of the Umeng share SDK stand-in (see com.umeng.socialize.UMShareAPI).
package com.umeng.socialize.bean

/**
 * Only WEIXIN, unlike Umeng's many platforms.
 */
enum class SHARE_MEDIA {
    WEIXIN
}
