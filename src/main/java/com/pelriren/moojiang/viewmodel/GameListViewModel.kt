/*
 * Fetches a user's game list, per-game official, personal and macro configurations, and accessory
 * firmware information from ApiService, and publishes the results through LiveData fields that
 * screens observe. Each request method builds a service from NetworkUtils, runs the call on the io
 * scheduler and delivers callbacks on the main thread. Callers must assign gameListLifecycleOwner,
 * which must be a GameFragment, before the list and delete requests, and must assign
 * lifecycleOwner before the config, macro and firmware requests; otherwise the lateinit access
 * throws. The config and macro requests also set global status flags in Const. Two helpers create
 * directories and files on disk.
 */
package com.pelriren.moojiang.viewmodel

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.material.snackbar.Snackbar
import com.pelriren.moojiang.bean.AddGameBean
import com.pelriren.moojiang.bean.FirmwareLatestBean
import com.pelriren.moojiang.bean.MacroConfigBean
import com.pelriren.moojiang.bean.OfficalConfigBean
import com.pelriren.moojiang.bean.UserGameListBean
import com.pelriren.moojiang.fragment.activity.GameFragment
import com.pelriren.moojiang.network.ApiService
import com.pelriren.moojiang.network.NetworkUtils
import com.pelriren.moojiang.utils.Const
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.HashMap
import java.util.Vector

/**
 * The two lifecycle owners are set from outside this class: gameListLifecycleOwner is cast to
 * GameFragment for its loading indicator and root view, and both owners scope subscriptions.
 */
class GameListViewModel : ViewModel() {

    // 用于记录游戏列表
    var gameListLiveData : LiveData<Vector<UserGameListBean.GameBean>> = MutableLiveData()

    // 用于记录用户游戏的官方配置
    val getUserGameOfficalConfigLiveData = MutableLiveData<HashMap<String, OfficalConfigBean>>()

    // 用于记录用户配置
    val getUserGamePersonalConfigLiveData = MutableLiveData<HashMap<String, OfficalConfigBean>>()

    // 用于记录游戏宏
    val getUserGameMacroConfigLiveData = MutableLiveData<HashMap<String, MacroConfigBean>>()

    // 配件固件的最新版本信息
    var updateAssessoryLiveData = MutableLiveData<FirmwareLatestBean>()

    // 配置请求所绑定的生命周期
    lateinit var lifecycleOwner : LifecycleOwner
    // 游戏列表界面（GameFragment）的生命周期
    lateinit var gameListLifecycleOwner: LifecycleOwner

    // 获取游戏列表
    fun requestUserGameList() {
        Log.w("GameListVM", "取得用户游戏列表 app id is" + Const.APP_ID)
        // A new service instance is built from Const.BASE_URL on every call, and nothing is cached
        // in this class.
        val apiService = NetworkUtils.getInstance().getBuilder(Const.BASE_URL).build().create(ApiService::class.java)
        apiService.getUserGameList(Const.APP_ID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<UserGameListBean> {
                override fun onSubscribe(d: Disposable) {
                    Log.w("GameListVM", "取得用户游戏列表 status is subscribe ")
                }

                override fun onNext(t: UserGameListBean) {
                    // Both branches dismiss the fragment's loading indicator, so it closes whether
                    // the server reports success or failure. Only a true status publishes the
                    // list, through postValue. The cast to MutableLiveData works because the field
                    // was created as one, although it is typed as read-only LiveData.
                    if (t.isStatus) {
                        (gameListLifecycleOwner as GameFragment).loadingStatus.dismiss()

                        (gameListLiveData as MutableLiveData<Vector<UserGameListBean.GameBean>>).postValue(t.game_list)
                        Log.w("GameListVM", "取得用户游戏列表 status is onNext and true")
                    } else {
                        (gameListLifecycleOwner as GameFragment).loadingStatus.dismiss()
                        // mRoot!! throws NullPointerException if the fragment's root view is null,
                        // so this path requires the fragment view to exist when the response
                        // arrives.
                        Snackbar.make((gameListLifecycleOwner as GameFragment).mRoot!!, "设备信息出错", Snackbar.LENGTH_LONG).show()
                        Log.w("GameListVM", "取得用户游戏列表 status is onNext and false")
                    }
                }

                // A transport or parsing failure arrives here instead of onNext. This handler also
                // dismisses the loading indicator, so the screen does not keep showing it after a
                // failed request.
                override fun onError(e: Throwable) {
                    (gameListLifecycleOwner as GameFragment).loadingStatus.dismiss()
                    Snackbar.make((gameListLifecycleOwner as GameFragment).mRoot!!,"网络错误", Snackbar.LENGTH_LONG).show()
                    Log.w("GameListVM", "取得用户游戏列表 status is onError")
                }

                override fun onComplete() {
                    Log.w("GameListVM", "取得用户游戏列表 status is onComplete")
                }
            })
    }

    // 删除用户游戏列表的item
    fun deleteUserGameListItem(packageName : String) {

        val apiService = NetworkUtils.getInstance().getBuilder(Const.BASE_URL).build().create(ApiService::class.java)

        // 删除用户游戏列表item
        val deleteUserItemObservable : io.reactivex.Observable<AddGameBean> = apiService.deleteGame(Const.APP_ID, packageName, "1")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // AutoDispose ties the subscription to gameListLifecycleOwner and disposes it at the
        // lifecycle event matching the one current at subscription, so these Snackbar callbacks do
        // not run after that point.
        val deleteItemProxy = deleteUserItemObservable.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(gameListLifecycleOwner)))

        deleteItemProxy.subscribe(object : Observer<AddGameBean> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: AddGameBean) {
                // The outcome is reported only by Snackbar. gameListLiveData is not changed here,
                // so the displayed list stays as it was until requestUserGameList runs again.
                if (t.isStatus) {
                    Snackbar.make((gameListLifecycleOwner as GameFragment).mRoot!!, "删除成功", Snackbar.LENGTH_LONG).show()
                } else {
                    Snackbar.make((gameListLifecycleOwner as GameFragment).mRoot!!, "删除失败", Snackbar.LENGTH_LONG).show()
                }
            }

            override fun onError(e: Throwable) {
                Snackbar.make((gameListLifecycleOwner as GameFragment).mRoot!!, "网络错误", Snackbar.LENGTH_LONG).show()
            }

            override fun onComplete() {

            }
        })
    }

    // 获取实时的官方配置
    fun requestRemoteOfficalConfig(packageName : String, shank : String, isShapeScreen : String) {
        val apiService = NetworkUtils.getInstance().getBuilder(Const.BASE_URL).build().create(ApiService::class.java)
        // The resolution argument joins the screen metrics from Const as width, "X", height; for
        // example, 1080 and 2340 give "1080X2340".
        val officalConfigObservable : io.reactivex.Observable<OfficalConfigBean> = apiService.getPackageOfficalConfig(Const.APP_ID,
            packageName, (Const.widthMetrics).toString() + "X" + (Const.heightMetrics).toString(), "1", shank, isShapeScreen)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // This request is scoped to lifecycleOwner rather than gameListLifecycleOwner, so it is
        // disposed with whichever screen last assigned that field.
        val officalConfigProxy = officalConfigObservable.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner)))
        officalConfigProxy.subscribe(object : Observer<OfficalConfigBean> {
            override fun onSubscribe(d: Disposable) {
                Log.w("GameListVM", "取得官方配置列表 status is subscribe")
            }

            override fun onNext(t: OfficalConfigBean) {
                if (t.isStatus) {
                    // The Const flag is global state. It becomes true after a successful response
                    // and false after a false status or an error, and it keeps its previous value
                    // until one of those arrives.
                    Const.GET_USER_GAME_OFFICAL_STATUS = true
                    // Each success replaces the LiveData value with a new map holding only this
                    // packageName. An observer therefore sees one game's config per emission, and
                    // entries for earlier packages are not kept. Setting value directly works
                    // because observeOn moved this callback to the main thread.
                    val map = HashMap<String, OfficalConfigBean>()
                    map.put(packageName, t)
                    getUserGameOfficalConfigLiveData.value = map
                    Log.w("GameListVM", "取得官方配置列表 status is onNext and result is true and config_list.size() is" + t.config_list?.size)
                } else {
                    Const.GET_USER_GAME_OFFICAL_STATUS = false
                    Log.w("GameListVM", "取得官方配置列表 status is onNext and result is false")
                }
            }

            override fun onComplete() {
                Log.w("GameListVM", "取得官方配置列表 status is onComplete")
            }

            override fun onError(e: Throwable) {
                Const.GET_USER_GAME_OFFICAL_STATUS = false
                Log.w("GameListVM", "取得官方配置列表 status is onError")
            }
        })
    }

    // 获取实时的个人配置文件
    fun requestRemotePersonalConfig(packageName : String, shank : String) {
        val apiService = NetworkUtils.getInstance().getBuilder(Const.BASE_URL).build().create(ApiService::class.java)
        // The argument order differs from the official request: shank comes before packageName,
        // and no screen resolution or shape flag is sent.
        val personalConfigObservable : io.reactivex.Observable<OfficalConfigBean> = apiService.getPackagePersonalConfig(Const.APP_ID, shank , packageName, "1")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        val personalConfigProxy = personalConfigObservable.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner)))
        personalConfigProxy.subscribe(object : Observer<OfficalConfigBean>{
            override fun onSubscribe(d: Disposable) {
                Log.w("GameListVM", "取得个人配置列表 status is subscribe")
            }

            override fun onNext(t: OfficalConfigBean) {
                // This follows the same flag and single-entry-map pattern as
                // requestRemoteOfficalConfig, but it writes GET_USER_GAME_PERSIONAL_STATUS and
                // getUserGamePersonalConfigLiveData.
                if (t.isStatus) {
                    Const.GET_USER_GAME_PERSIONAL_STATUS = true
                    val map = HashMap<String, OfficalConfigBean>()
                    map.put(packageName, t)
                    getUserGamePersonalConfigLiveData.value = map
                    Log.w("GameListVM", "取得个人配置列表 status is onNext and true and config_list.size() is" + t.config_list?.size)
                } else {
                    Const.GET_USER_GAME_PERSIONAL_STATUS = false
                    Log.w("GameListVM", "取得个人配置列表 status is onNext and false")
                }
            }

            override fun onError(e: Throwable) {
                Const.GET_USER_GAME_PERSIONAL_STATUS = false
                Log.w("GameListVM", "取得个人配置列表 status is onError and error info is " + e.message)
            }

            override fun onComplete() {
                Log.w("GameListVM", "取得个人配置列表 status is onComplete")
            }
        })
    }

    // 获取实时的游戏宏列表
    fun requestMacroList(packageName : String, isShapeScreen : String) {
        Log.w("GameListVM", "取得宏配置列表" + packageName + (Const.widthMetrics).toString() + "X" + (Const.heightMetrics).toString() + isShapeScreen)
        val apiService = NetworkUtils.getInstance().getBuilder(Const.BASE_URL).build().create(ApiService::class.java)
        // Unlike the other requests, the macro list call sends no Const.APP_ID. It passes the
        // package name, the same width-X-height resolution string, isShapeScreen and "1".
        val macroObservable : io.reactivex.Observable<MacroConfigBean> = apiService.getMacroList(packageName,
            (Const.widthMetrics).toString() + "X" + (Const.heightMetrics).toString(), isShapeScreen, "1")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        val macroProxy = macroObservable.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner)))
        macroProxy.subscribe(object : Observer<MacroConfigBean> {
            override fun onSubscribe(d: Disposable) {
                Log.w("GameListVM", "取得宏配置列表 status is subscribe")
            }

            // On success, GET_USER_GAME_MACRO_STATUS is set and a one-entry map keyed by
            // packageName replaces the macro LiveData value. On a false status or an error, the
            // flag becomes false and the LiveData keeps its previous value.
            override fun onNext(t: MacroConfigBean) {
                if (t.isStatus) {
                    Const.GET_USER_GAME_MACRO_STATUS = true
                    val map = HashMap<String, MacroConfigBean>()
                    map.put(packageName, t)
                    getUserGameMacroConfigLiveData.value = map
                    Log.w("GameListVM", "取得宏配置列表 status is onNext and result is true" + "and config_list.size() is" + t.macro_config_list?.size)
                } else {
                    Const.GET_USER_GAME_MACRO_STATUS = false
                    Log.w("GameListVM", "取得宏配置列表 status is onNext and result is false")
                }
            }

            override fun onError(e: Throwable) {
                Const.GET_USER_GAME_MACRO_STATUS = false
                Log.w("GameListVM", "取得宏配置列表 status is onError and error info is " + e.message)
            }

            override fun onComplete() {
                Log.w("GameListVM", "取得宏配置列表 status is onComplete")
            }

        })
    }

    // 检查配件固件更新
    fun checkAssessoryFirmwareVersion(assessoryModel: String, firmwareVersion: String) {

        val apiService = NetworkUtils.getInstance().getBuilder(Const.BASE_URL).build().create(ApiService::class.java)
        // Like the config requests, this call is scoped to lifecycleOwner, so lifecycleOwner must
        // be assigned before it runs.
        apiService.getDeviceLatestFirmwareVersion(Const.APP_ID, assessoryModel, firmwareVersion, "1")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner)))
            .subscribe(object : Observer<FirmwareLatestBean> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: FirmwareLatestBean) {
                    // Only a true status reaches updateAssessoryLiveData. A false status or an
                    // error leaves the previous FirmwareLatestBean in place and sets no flag or
                    // message.
                    if (t.isStatus) {
                        updateAssessoryLiveData.value = t
                    }
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }

    // 创建新的文件夹
    fun createNewFolder(path: String): File {
        // An existing path is returned unchanged. Otherwise mkdirs creates the directory together
        // with any missing parent directories. The File object is returned in every case.
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    @Throws(IOException::class)
    fun createNewFile(path: String, name: String): File {
        // An existing file is returned as is, without being truncated, so repeated calls with the
        // same path and name reuse one file.
        val file = File(path, name)
        if (!file.exists()) {
            file.createNewFile()
        }
        return file
    }
}
