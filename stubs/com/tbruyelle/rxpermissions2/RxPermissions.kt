// Small replacement for RxPermissions (not served here) on RxJava 2 and the platform's permission calls.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxPermissions(private val activity: ComponentActivity) {

    /** Emits true when all are granted; otherwise asks the user and emits whether the answer granted all. */
    fun request(vararg permissions: String): Observable<Boolean> {
        // The request is made as soon as request is called, whereas RxPermissions waits until the
        // Observable is subscribed.
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            return Observable.just(true)
        }
        val answer = PublishSubject.create<Boolean>()
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(
            "RxPermissions", ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher.unregister()
            answer.onNext(result.isNotEmpty() && result.values.all { it })
            answer.onComplete()
        }
        launcher.launch(arrayOf(*permissions))
        return answer
    }
}
