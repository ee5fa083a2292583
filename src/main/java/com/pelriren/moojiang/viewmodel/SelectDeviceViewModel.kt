/*
 * Fetches the device list for an IMEI and app version code and hands the outcome to a
 * caller-supplied callback. The request runs on the io scheduler and delivers on the main thread.
 * The subscription is tied to selectDeviceLifecycleOwner through AutoDispose, so that owner must
 * be assigned before the request.
 */
package com.pelriren.moojiang.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

import com.pelriren.moojiang.bean.DeviceBean
import com.pelriren.moojiang.network.ApiService
import com.pelriren.moojiang.network.NetworkUtils
import com.pelriren.moojiang.utils.Const
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.galbemex.common.util.LogUtils

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class SelectDeviceViewModel : ViewModel() {

    private val TAG = "SelectDeviceViewModel"
    /**
     * Must be assigned before requestDeviceList, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var selectDeviceLifecycleOwner: LifecycleOwner

    /**
     * Implemented by the caller, and both methods are invoked on the main thread because of
     * observeOn.
     */
    interface SelectDeviceViewModelBlock {
        fun successAction(deviceList: ArrayList<DeviceBean.ShankTypeBean>)
        fun failAction(msg: String)
    }

    fun requestDeviceList(
        imei: String, versionCode: String,
        viewModelBlock: SelectDeviceViewModelBlock
    ) {
        LogUtils.LOGD(TAG, "requestDeviceList.")
        NetworkUtils.getInstance().getBuilder(Const.BASE_URL)
            .build()
            .create(ApiService::class.java)
            .getHomeShankList(imei, "Android", versionCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(selectDeviceLifecycleOwner)))
            .subscribe(object : Observer<DeviceBean> {
                override fun onSubscribe(d: Disposable) {
                    LogUtils.LOGD(TAG, "requestDeviceList: onSubscribe.")
                }

                override fun onNext(t: DeviceBean) {
                    LogUtils.LOGD(TAG, "requestDeviceList: onNext.")
                    if (t.isStatus) {
                        viewModelBlock.successAction(t.accessory_list)
                    } else {
                        // A false status reports a fixed message rather than one taken from the
                        // response.
                        viewModelBlock.failAction("未知设备")
                    }
                }

                override fun onError(e: Throwable) {
                    LogUtils.LOGD(TAG, "requestDeviceList: onError.")
                    // An error whose message is null calls neither callback, so the caller
                    // receives no result at all in that case.
                    e.message?.let { viewModelBlock.failAction(it) }
                }

                override fun onComplete() {
                    LogUtils.LOGD(TAG, "requestDeviceList: onComplete.")
                }

            })

    }
}
