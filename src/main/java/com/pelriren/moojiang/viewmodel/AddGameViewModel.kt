/*
 * Sends an add-game request for a package name through ApiService and reports the outcome in the
 * UI. The call runs on the IO scheduler, delivers its result on the main thread, and is tied to
 * addGameLifecycleOwner through AutoDispose. That owner must therefore be set before
 * addGameRequest is called. It is cast to AddGameActivity to set the activity result and to show
 * Snackbars on its recycler view.
 */
package com.pelriren.moojiang.viewmodel

import android.content.Intent

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.android.material.snackbar.Snackbar
import com.pelriren.moojiang.activity.AddGameActivity
import com.pelriren.moojiang.bean.AddGameBean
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

class AddGameViewModel : ViewModel() {

    /**
     * Must be assigned before addGameRequest runs; every callback casts it to AddGameActivity.
     */
    lateinit var addGameLifecycleOwner: LifecycleOwner
    /**
     * Holds the isStatus flag of the most recent response and keeps its previous value on error.
     */
    var status = false
    var liveData: LiveData<AddGameBean> = MutableLiveData()

    internal fun addGameRequest(packageName: String) {
        NetworkUtils.getInstance().getBuilder(Const.BASE_URL).build()
            .create(ApiService::class.java)
            .addGame(Const.APP_ID, packageName, "1")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(addGameLifecycleOwner)))
            .subscribe(object : Observer<AddGameBean> {
                override fun onComplete() {}
                override fun onSubscribe(d: Disposable) {}
                // On success, the package name goes back to the caller under the "PACKAGE_NAME"
                // extra with Const.RESULT_SUCCESS. A false status shows a different Snackbar and
                // sets no result.
                override fun onNext(t: AddGameBean) {
                    if (t.isStatus) {
                        status = true
                        val intent = Intent()
                        intent.putExtra("PACKAGE_NAME", packageName)
                        (addGameLifecycleOwner as AddGameActivity).setResult(Const.RESULT_SUCCESS, intent)
                        Snackbar.make((addGameLifecycleOwner as AddGameActivity).addGameRecyclerView, "添加成功", Snackbar.LENGTH_LONG).show()
                    } else {
                        status = false
                        Snackbar.make((addGameLifecycleOwner as AddGameActivity).addGameRecyclerView, "已添加该应用，无需再添加", Snackbar.LENGTH_LONG).show()
                    }
                    LogUtils.LOGD("AddGameViewModel", Const.APP_ID + packageName + t.message)
                }

                // Network or parsing failures leave status and the activity result untouched and
                // only log and show a Snackbar.
                override fun onError(e: Throwable) {
                    LogUtils.LOGD(
                        "AddGameViewModel", "onError: ${e.message}"
                    )
                    Snackbar.make((addGameLifecycleOwner as AddGameActivity).addGameRecyclerView, "网络错误", Snackbar.LENGTH_LONG).show()
                }

            })
    }
}
