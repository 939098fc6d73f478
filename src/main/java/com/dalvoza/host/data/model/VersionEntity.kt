/*
 * The version answer: a force-update flag, a download path, and the ad images to cache.
 */
package com.dalvoza.host.data.model

class VersionEntity(
    val forceUpdate: Int,
    val downUrl: String,
    val loadingFontColor: String?,
    val adImgVer: String,
    val adImgUrls: AdImgUrls
) {
    class AdImgUrls(val startupImg: String, val adImgList: List<String>)
}
