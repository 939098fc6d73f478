/*
 * Fetches version data from the server and exposes each request's outcome as a LiveData that moves
 * from loading to success or error. Both public methods make the same GetVersion call on the
 * network executor and post the result. Then, when the server's ad image version differs from the
 * saved one, they queue Aria downloads of the startup and ad images into the app's files
 * directory. They also record the image paths, count and version in SPUtils. getVersion also saves
 * a loading font color and compares versions as strings inside a try block, while cacheAdImages
 * compares them as numbers with no try block.
 */
package com.dalvoza.host.data

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.arialyy.aria.core.Aria
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.FileUtils
import com.common.app.executor.AppExecutors
import com.evbelor.lib_base.data.Resource
import com.dalvoza.host.data.model.BaseEntity
import com.dalvoza.host.data.model.VersionEntity
import com.dalvoza.host.data.network.NetworkManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

/**
 * Built only through getInstance, so one repository serves the process, with its Context used for
 * file paths and downloads.
 */
class VersionRepository private constructor(
    val context: Context,
    private val network: NetworkManager
) {

    companion object {
        private var instance: VersionRepository? = null
        fun getInstance(context: Context, network: NetworkManager): VersionRepository {
            // Double-checked locking: the outer check skips the lock once the instance exists, and
            // the inner one stops two threads that both saw null from building two repositories.
            // Arguments of later calls are ignored, so the first caller's context and network stay
            // in use.
            if (instance == null) {
                synchronized(VersionRepository::class.java) {
                    if (instance == null) {
                        instance = VersionRepository(context, network)
                    }
                }
            }
            return instance!!
        }
    }

    /**检查升级*/
    fun getVersion(map: Map<String, String>): LiveData<Resource<BaseEntity<VersionEntity>>> {
        // A fresh LiveData per call, so each caller observes only its own request.
        val data = MutableLiveData<Resource<BaseEntity<VersionEntity>>>()
        // setValue marks it loading at once on the calling thread, which LiveData requires to be
        // the main thread; the later updates use postValue, which works from any thread.
        data.setValue(Resource.loading(null))
        AppExecutors.networkIO().execute {
            network.getApi().GetVersion(map).enqueue(object : Callback<BaseEntity<VersionEntity>> {
                override fun onFailure(call: Call<BaseEntity<VersionEntity>>, t: Throwable) {
                    data.postValue(Resource.error("加载失败", null))
                }

                override fun onResponse(
                    call: Call<BaseEntity<VersionEntity>>,
                    response: Response<BaseEntity<VersionEntity>>
                ) {
                    val body = response.body()
                    // A response counts as success only when a body is present with code 0; a
                    // missing body or any other code becomes an error whose message is the server
                    // message, or an empty string when it has none.
                    if (body != null && body.code == 0) {
                        data.postValue(Resource.success(body))
                    } else {
                        val message = StringUtils.null2Length0(body?.message)
                        data.postValue(Resource.error(message, null))
                    }
                    // Caching runs after the result is posted, whatever that result was; a null
                    // body makes the !! throw, which the catch below absorbs, so caching is then
                    // skipped.
                    try {
                        if (!body!!.data.loadingFontColor.isNullOrBlank()) {
                            SPUtils.getInstance().put("com.dalvoza.xmloadingFontColor", body.data.loadingFontColor)
                        }
                        if (!body.data.adImgVer.isNullOrBlank()) {
                            val adImgVer = SPUtils.getInstance().getString("com.dalvoza.xmadImgVer")
                            // Any difference from the saved version, including no saved value yet,
                            // triggers the downloads; equal strings skip them.
                            if (body.data.adImgVer != adImgVer) {
                                val startupImg = body.data.adImgUrls.startupImg
                                val adImgList = body.data.adImgUrls.adImgList
                                val cachePath = context.filesDir.absolutePath//返回路径
                                val cachePathExists = FileUtils.isFileExists(cachePath)
                                if (cachePathExists) {
                                    LogUtils.d(cachePath)
                                }
                                // The startup file is named from the URL's file name with the
                                // com.dalvoza.xm_ prefix, and its path is stored as soon as the
                                // Aria task is created, before the file has arrived.
                                val fileName = "/com.dalvoza.xm_" + FileUtils.getFileName(startupImg)
                                val filePath = cachePath + fileName
                                val download = Aria.download(context).load(startupImg)
                                download.setFilePath(filePath).create()
                                //缓存到sp里 多图介质不同
                                SPUtils.getInstance().put("com.dalvoza.xmstartupImg", filePath)
                                //网络请求到的图片链接的
                                for (index in adImgList.indices) {
                                    val adImgUrl = adImgList[index]
                                    // The list index prefixes each name, for example
                                    // "/0_com.dalvoza.xm_…" for the first image, so the same URL at
                                    // two positions gets two paths.
                                    val adFileName = "/$index" + "_com.dalvoza.xm_" + FileUtils.getFileName(adImgUrl)
                                    val filePathX = cachePath + adFileName
                                    Aria.download(context).load(adImgUrl).setFilePath(filePathX).create()
                                    SPUtils.getInstance().put("com.dalvoza.xmadImg$index", filePathX)
                                }
                                // The count bounds which keys are current. For example, 3 images
                                // means keys com.dalvoza.xmadImg0 to com.dalvoza.xmadImg2.
                                SPUtils.getInstance().put("com.dalvoza.xmadSize", adImgList.size)
                                // The version is saved last, after all tasks and keys are written,
                                // so an exception earlier in the block leaves the old version in
                                // place and the next response tries again.
                                SPUtils.getInstance().put("com.dalvoza.xmadImgVer", body.data.adImgVer)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        }
        return data
    }


    /**广告缓存*/
    fun cacheAdImages(map: Map<String, String>): LiveData<Resource<BaseEntity<VersionEntity>>> {
        val data = MutableLiveData<Resource<BaseEntity<VersionEntity>>>()
        data.setValue(Resource.loading(null))
        AppExecutors.networkIO().execute {
            network.getApi().GetVersion(map).enqueue(object : Callback<BaseEntity<VersionEntity>> {
                override fun onFailure(call: Call<BaseEntity<VersionEntity>>, t: Throwable) {
                    data.postValue(Resource.error("加载失败", null))
                }

                override fun onResponse(
                    call: Call<BaseEntity<VersionEntity>>,
                    response: Response<BaseEntity<VersionEntity>>
                ) {
                    val body = response.body()
                    if (body != null && body.code == 0) {
                        data.postValue(Resource.success(body))
                    } else {
                        val message = StringUtils.null2Length0(body?.message)
                        data.postValue(Resource.error(message, null))
                    }

                    // Here body and data are null-checked before the version test instead of
                    // relying on a catch.
                    if (body != null && !body.data?.adImgVer.isNullOrBlank()) {
                        val adImgVer = SPUtils.getInstance().getLong("com.dalvoza.xmadImgVer",0L)
                        // Versions are compared as numbers and only a larger server value triggers
                        // caching; with nothing saved the default is 0, so a server version of 12
                        // downloads against 0 but not against a saved 12.
                        if (body.data.adImgVer.toLong() > adImgVer) {
                            val startupImg = body.data.adImgUrls.startupImg
                            val adImgList = body.data.adImgUrls.adImgList
                            val cachePath = context.filesDir.absolutePath//返回路径
                            val cachePathExists = FileUtils.isFileExists(cachePath)
                            if (cachePathExists) {
                                LogUtils.d(cachePath)
                            }
                            // Same naming scheme and keys as getVersion, so both methods write to
                            // the same files and preferences.
                            val filePath =
                                cachePath + "/com.dalvoza.xm_" + FileUtils.getFileName(startupImg)
                            val download = Aria.download(context).load(startupImg)
                            download.setFilePath(filePath).create()
                            //缓存到sp里 多图介质不同
                            SPUtils.getInstance().put("com.dalvoza.xmstartupImg", filePath)
                            //网络请求到的图片链接的
                            for (index in adImgList.indices) {
                                val adImgUrl = adImgList[index]
                                val filePathX =
                                    cachePath + "/" + index + "_com.dalvoza.xm_" + FileUtils.getFileName(adImgUrl)
                                Aria.download(context).load(adImgUrl).setFilePath(filePathX).create()
                                SPUtils.getInstance().put("com.dalvoza.xmadImg$index", filePathX)
                            }
                            SPUtils.getInstance().put("com.dalvoza.xmadSize", adImgList.size)
                            // Stored as a Long, matching the getLong read above on the next call.
                            SPUtils.getInstance().put("com.dalvoza.xmadImgVer",body.data.adImgVer.toLong())
                        }
                    }
                }
            })
        }
        return data
    }
}
