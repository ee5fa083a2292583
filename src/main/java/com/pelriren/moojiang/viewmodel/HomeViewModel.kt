/*
 * Reports device details to the backend and checks for a newer app version. Each request goes
 * through an ApiService built at Const.BASE_URL, runs on the io scheduler and delivers its result
 * on the main thread. Both requests are auto-disposed with lifecycleOwner's lifecycle. The
 * report's outcome is saved as the POST_DEVICE_INFO preference, while a version result goes to
 * updateAppLiveData.
 */
package com.pelriren.moojiang.viewmodel

import android.util.Log

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelriren.moojiang.activity.HomeActivity
import com.pelriren.moojiang.bean.AppVersonBean
import com.pelriren.moojiang.bean.DeviceInfoBean
import com.pelriren.moojiang.network.ApiService
import com.pelriren.moojiang.network.NetworkUtils
import com.pelriren.moojiang.utils.Const
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.galbemex.common.util.LogUtils
import com.galbemex.library.utils.SPUtils

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class HomeViewModel : ViewModel() {

    /**
     * Must be set before postDeviceInfo or checkAppVersion runs, since reading it unset throws
     * UninitializedPropertyAccessException, and postDeviceInfo also casts it to HomeActivity.
     */
    lateinit var lifecycleOwner: LifecycleOwner
    /**
     * Receives a value only when the version response has isStatus true, so a failed or false
     * response leaves it unchanged.
     */
    var updateAppLiveData = MutableLiveData<AppVersonBean>()

    fun postDeviceInfo(
        location: String,
        deviceModel: String,
        system: String,
        systemVersion: String,
        appVersion: String
    ) {

        Log.d("postDeviceInfo", "postDeviceInfo")
        LogUtils.LOGD("postDeviceInfo", "Const.APP_ID:${Const.APP_ID}")


        NetworkUtils.getInstance().getBuilder(Const.BASE_URL).build()
            .create(ApiService::class.java)
            .postDeviceInfo(Const.APP_ID, location, deviceModel, system, systemVersion, appVersion)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner as HomeActivity)))
                .subscribe(object : Observer<DeviceInfoBean> {
                    override fun onSubscribe(d: Disposable) {
                        LogUtils.LOGD("postDeviceInfo", "onSubscribe")
                    }

                    override fun onNext(t: DeviceInfoBean) {
                        LogUtils.LOGD("postDeviceInfo", "onNext:${t.isStatus}")
                        // Writes POST_DEVICE_INFO as true only for a successful status, and a
                        // false status stores false, so the flag reflects the last attempt.
                        if (t.isStatus) {
                            SPUtils.getInstance(lifecycleOwner as HomeActivity).put(
                                "POST_DEVICE_INFO", true
                            )
                        } else SPUtils.getInstance(lifecycleOwner as HomeActivity).put(
                            "POST_DEVICE_INFO", false
                        )
                    }

                    override fun onError(e: Throwable) {
                        LogUtils.LOGD("postDeviceInfo", "onError: ${e.message}")
                        // A network or parse failure also records false, so the flag is cleared
                        // whenever the request does not succeed.
                        SPUtils.getInstance(lifecycleOwner as HomeActivity).put(
                            "POST_DEVICE_INFO", false
                        )
                    }

                    override fun onComplete() {
                        LogUtils.LOGD("postDeviceInfo", "onComplete:")
                    }

                })
    }

    fun checkAppVersion() {
        NetworkUtils.getInstance().getBuilder(Const.BASE_URL).build()
            .create(ApiService::class.java)
            .checkAppVersion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner)))
            .subscribe(object : Observer<AppVersonBean> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: AppVersonBean) {
                    if (t.isStatus) {
                        updateAppLiveData.value = t
                    }
                }

                // Errors are dropped silently, and observers of updateAppLiveData simply see no
                // new value.
                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }

            })
    }
}
