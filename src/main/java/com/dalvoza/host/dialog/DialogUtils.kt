/*
 * Builds QMUI message dialogs: a plain one-button notice, and an update prompt driven by a
 * VersionEntity response. In the update dialog, forceUpdate decides both which buttons appear and
 * whether the dialog can be cancelled. Its confirm action hands the download to DownloadUtils.
 */
package com.dalvoza.host.dialog

import android.app.Activity
import com.blankj.utilcode.util.FileUtils
import com.dalvoza.host.data.model.BaseEntity
import com.dalvoza.host.data.model.VersionEntity
import com.dalvoza.host.data.network.api.Api
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

class DialogUtils {
    companion object {
        fun showMsg(act: Activity, message: String) {
            QMUIDialog.MessageDialogBuilder(act)
                .setMessage(message)
                .addAction("确定", QMUIDialogAction.ActionListener { dialog, _ -> dialog.dismiss() })
                .show()
        }

        fun UpdateDialog(act: Activity, bve: BaseEntity<VersionEntity>) {
            val builder = QMUIDialog.MessageDialogBuilder(act)
                .setTitle("发现新版本")
                .setMessage(bve.message)
            //如果不是强制更新   显示“暂不更新”按钮
            if (bve.data.forceUpdate != 1) {
                //暂不更新
                builder.addAction("暂不更新", QMUIDialogAction.ActionListener { dialog, _ -> dialog.dismiss() })
            }
            //立即更新
            builder.addAction("立即更新", QMUIDialogAction.ActionListener { dialog, _ ->
                dialog.dismiss()
                // A downUrl containing "http" is used as-is. Otherwise it is prefixed with
                // Api.APP_HSY_DOMAIN, so "/a/app.apk" becomes APP_HSY_DOMAIN + "/a/app.apk". The
                // file name comes from downUrl in both cases.
                if (bve.data.downUrl.contains("http")) {
                    DownloadUtils(act).downloadAPK(
                        bve.data.downUrl,
                        FileUtils.getFileName(bve.data.downUrl)
                    )
                } else {
                    DownloadUtils(act).downloadAPK(Api.APP_HSY_DOMAIN + bve.data.downUrl, FileUtils.getFileName(bve.data.downUrl))
                }
            })
            // The dialog is created before it is shown so the cancel flags can be set. When
            // forceUpdate == 1, the update button is the only way to close it.
            val dialog = builder.create()
            //如果是强制更新
            if (bve.data.forceUpdate == 1) {
                //设置是否响应返回键进行dismiss
                dialog.setCancelable(false)
                //设置点击屏幕是否Dismiss
                dialog.setCanceledOnTouchOutside(false)
            }

            dialog.show()
        }
    }
}
