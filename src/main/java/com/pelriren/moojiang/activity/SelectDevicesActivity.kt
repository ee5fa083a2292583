/*
 * Lists selectable devices in a vertical RecyclerView, using VariableUtils.mDeviceList as a shared
 * cache. If the cache is null, a loading popup appears while the view model requests the list with
 * the app ID and version code. On success the list is stored in the cache and handed to the
 * adapter, and later visits reuse it without a request. initView and initData must run before any
 * emit call, since they create the RecyclerView binding and the adapter.
 */
package com.pelriren.moojiang.activity

import android.os.Bundle
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.pelriren.moojiang.R
import com.pelriren.moojiang.adapter.SelectDeviceAdapter
import com.pelriren.moojiang.bean.DeviceBean
import com.pelriren.moojiang.utils.Const
import com.pelriren.moojiang.utils.TitleBarUtils
import com.pelriren.moojiang.utils.VariableUtils
import com.pelriren.moojiang.viewmodel.SelectDeviceViewModel
import com.pelriren.moojiang.widget.MyToast
import com.galbemex.common.util.LogUtils

import java.util.ArrayList

class SelectDevicesActivity : BaseActivity() {
    private var TAG = "SelectDevicesActivity"
    private lateinit var deviceListRv: RecyclerView
    private lateinit var selectDeviceViewModel: SelectDeviceViewModel
    private lateinit var deviceAdapter: SelectDeviceAdapter
    lateinit var loadingPopupView: LoadingPopupView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_devices)
        // Constructed directly, so a fresh instance is made each time onCreate runs.
        selectDeviceViewModel = SelectDeviceViewModel()
        selectDeviceViewModel.selectDeviceLifecycleOwner = this
        LogUtils.LOGD(TAG, "onCreate.")
        initView()
        initData()
        TitleBarUtils.init(this, getString(R.string.title_select_devices), true)
        // A null cache means no successful response has been stored yet.
        if (VariableUtils.mDeviceList == null) {
             // loadingPopupView is assigned only in this branch, and only the callbacks below read
             // it.
             loadingPopupView = XPopup.Builder(this).asLoading(getString(R.string.loading_msg)).show() as LoadingPopupView
            // The version code is sent as a string through the template.
            selectDeviceViewModel.requestDeviceList(Const.APP_ID, "${VariableUtils.AppVersionCode}", object : SelectDeviceViewModel.SelectDeviceViewModelBlock{
                override fun failAction(msg: String) {
                    loadingPopupView.dismiss()
                    // On failure, a second loading-style popup shows the failure text and closes
                    // itself after 2000 ms, and a long toast shows the server message.
                    val loadFailPop = XPopup.Builder(this@SelectDevicesActivity).asLoading(getString(R.string.load_failed_msg)).show() as LoadingPopupView
                    loadFailPop.delayDismiss(2000)
                    MyToast.makeText(this@SelectDevicesActivity, msg , Toast.LENGTH_LONG).show()
                    LogUtils.LOGD(TAG, "failAction: Const.BASE_URL-> ${Const.BASE_URL}")
                    LogUtils.LOGD(TAG, "failAction: msg-> $msg")
                }

                override fun successAction(deviceList: ArrayList<DeviceBean.ShankTypeBean>) {
                    LogUtils.LOGD(TAG, "successAction: deviceList size ${deviceList.size}")
            // On success, the popup closes after 500 ms, and the list is cached so that the next
            // onCreate takes the else branch.
            loadingPopupView.delayDismiss(500)
                    VariableUtils.mDeviceList = deviceList
                    deviceAdapter.emit(VariableUtils.mDeviceList)
                    deviceAdapter.notifyDataSetChanged()

                }

            })
        } else {
            // The cached path fills the adapter at once, with no popup and no request.
            deviceAdapter.emit(VariableUtils.mDeviceList)
            deviceAdapter.notifyDataSetChanged()
        }

    }

    private fun initView() {
        deviceListRv = findViewById(R.id.deveie_list)
    }

    private fun initData(){
        deviceAdapter = SelectDeviceAdapter(this)
        deviceListRv.layoutManager = LinearLayoutManager(this)
        deviceListRv.adapter = deviceAdapter
    }
}
