/*
 * Fetches a device's past firmware versions from the backend and hands the list to the history
 * screen. getDeviceHistroicFirmwareVersion runs the request on the IO scheduler and delivers the
 * reply on the main thread. On success it posts the list into historicLiveData, which the screen
 * reads through getLiveData. The owner given to setLifecycleOwner is shared state: it bounds the
 * subscription's lifetime, and the failure paths cast it to HistoryVerActivity to switch views. It
 * must therefore be set before any fetch.
 */
package com.pelriren.moojiang.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelriren.moojiang.activity.HistoryVerActivity;
import com.pelriren.moojiang.bean.FirmwareVersion;
import com.pelriren.moojiang.bean.HistoricVersionBean;
import com.pelriren.moojiang.network.ApiService;
import com.pelriren.moojiang.network.NetworkUtils;
import com.pelriren.moojiang.utils.Const;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

@SuppressLint("LongLogTag")
public class HistoryVerViewModel extends AndroidViewModel {

    /**
     * Must be a HistoryVerActivity, because both failure paths cast it to reach that activity's
     * views.
     */
    public LifecycleOwner lifecycleOwner;

    /**
     * Holds the last list posted by a successful fetch and stays empty until one arrives.
     */
    public MutableLiveData<ArrayList<FirmwareVersion>> historicLiveData = new MutableLiveData<>();


    public HistoryVerViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<ArrayList<FirmwareVersion>> getLiveData(){
        return historicLiveData;
    }

    /**
     * 获取历史升级版本列表
     */
    public void getDeviceHistroicFirmwareVersion(String device){
        // The client is built anew on every call. AutoDispose disposes the subscription with
        // lifecycleOwner's lifecycle, so a reply arriving after the screen is gone is dropped.
        NetworkUtils.getInstance().getBuilder(Const.BASE_URL).build()
                .create(ApiService.class)
                .getDeviceHistoryFirmwareVersion(device,Const.APP_ID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner)))
                .subscribe(new Observer<HistoricVersionBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.w("HistoricVersionViewModel","is onSubscribe");
                    }

                    @Override
                    public void onNext(HistoricVersionBean historicVersionBean) {
                        Log.w("HistoricVersionViewModel","is onNext");

                        // A false status means the server did not recognize the device. Nothing is
                        // posted; the list is hidden and the check-network text is reused to show
                        // the unrecognized-device message.
                        if(historicVersionBean.isStatus()){
                            historicLiveData.postValue(historicVersionBean.getFirmware_version_list());
                        }else {
                            ((HistoryVerActivity)lifecycleOwner).historicVersionRV.setVisibility(View.GONE);
                            ((HistoryVerActivity)lifecycleOwner).historicVersionCheckNetwork.setText("未识别设备，请插入对应的设备再重新尝试");
                            ((HistoryVerActivity)lifecycleOwner).historicVersionCheckNetwork.setVisibility(View.VISIBLE);
                        }
                    }

                    // A failed request hides both the list and the message and leaves only the
                    // retry view visible, so the user is offered a retry rather than a device
                    // error.
                    @Override
                    public void onError(Throwable e) {
                        ((HistoryVerActivity)lifecycleOwner).historicVersionRV.setVisibility(View.GONE);
                        ((HistoryVerActivity)lifecycleOwner).historicVersionCheckNetwork.setVisibility(View.GONE);
                        ((HistoryVerActivity)lifecycleOwner).historicVersionRetryNetwork.setVisibility(View.VISIBLE);
                        Log.w("HistoricVersionViewModel","is onError");
                    }

                    @Override
                    public void onComplete() {
                        Log.w("HistoricVersionViewModel","is onComplete");
                    }
                });
    }



    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }


}
