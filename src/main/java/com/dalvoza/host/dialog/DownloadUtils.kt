/*
 * Downloads an APK through the system DownloadManager and installs it when the download completes.
 * downloadAPK queues the request, keeps its id and registers a receiver for completion broadcasts.
 * The receiver calls checkStatus, which looks up that id, unregisters itself once the download
 * succeeds or fails, and on success passes the file to installAPK. downloadAPK must run first
 * because it assigns downloadManager.
 */
package com.dalvoza.host.dialog

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.FileUtils
import java.io.File

class DownloadUtils(context: Context) {
    var mContext: Context = context
    /**
     * Id returned by enqueue; checkStatus queries only this id.
     */
    private var downloadId: Long = 0//id of the download task
    lateinit var downloadManager: DownloadManager//system download manager

    /**
     * Registered with mContext in downloadAPK; each completion broadcast makes it recheck the
     * stored download.
     */
    private val receiver = object : BroadcastReceiver() {


        override fun onReceive(context: Context, intent: Intent) {

            checkStatus()
        }

    }

    /**
     * 检查下载状态
     */
    private fun checkStatus() {

        val query = DownloadManager.Query()

        //通过下载的id查找
        query.setFilterById(downloadId)

        val cursor = downloadManager.query(query)

        // An empty cursor, for example when the download was removed, skips every branch and only
        // closes the cursor.
        if (cursor.moveToFirst()) {

            val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))

            lateinit var filePath: String
            val realUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
            // Above API level M the path comes from the local URI's path; older levels read the
            // local file name column directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (realUri != null) {
                    filePath = Uri.parse(realUri).path!!
                }
            } else {
                filePath = cursor.getString(
                    cursor.getColumnIndex(
                        DownloadManager.COLUMN_LOCAL_FILENAME
                    )
                )
            }

            // Paused, pending and running do nothing and leave the receiver registered, so a later
            // broadcast checks again.
            when (status) {

                DownloadManager.STATUS_PAUSED -> {//暂停中
                }
                DownloadManager.STATUS_PENDING -> {
                }

                DownloadManager.STATUS_RUNNING -> {
                }

                DownloadManager.STATUS_SUCCESSFUL -> {
                    // Unregistering before acting stops further broadcasts from reaching this
                    // object once the outcome is known.
                    mContext.unregisterReceiver(receiver)
                    installAPK(File(filePath))
                }

                DownloadManager.STATUS_FAILED -> {
                    mContext.unregisterReceiver(receiver)
                    ToastUtils.showLong("下载失败")
                }

            }

        }
        cursor.close()

    }

    /**
     * 下载安装包
     *
     * @param url 安装包的下载路径
     */
    fun downloadAPK(url: String, name: String) {
        //创建下载任务
        FileUtils.isFileExists(Environment.DIRECTORY_DOWNLOADS)

        val request = DownloadManager.Request(Uri.parse(url))

        //移动网络情况下是否允许漫游
        request.setAllowedOverRoaming(false)

        //在通知栏中显示，默认就是显示的
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)

        request.setTitle("美丽符号")
        request.setDescription("downloading")
        request.setVisibleInDownloadsUi(true)

        //设置下载的路径
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
        //获取DownloadManager
        downloadManager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        //将下载请求加入下载队列，加入下载队列后会给该任务返回一个long型的id，通过该id可以取消任务，重启任务等等(相当于执行下载)
        downloadId = downloadManager.enqueue(request)

        //注册广播接收者，监听下载状态
        mContext.registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))

    }


    /**
     * 安装新版本应用
     *
     * @param file 新版本的应用文件
     */
    fun installAPK(file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        // From API N a file URI cannot be handed to another app, so a FileProvider content URI
        // with a read grant is used; older versions pass the file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val apkUri =
                FileProvider.getUriForFile(mContext.applicationContext, "com.dalvoza.xm.provider", file)//在AndroidManifest中的android:authorities值
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
        }
        // NEW_TASK is needed because mContext may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext.startActivity(intent)
    }

}
