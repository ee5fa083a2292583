/*
 * Declares the backend endpoints as Retrofit calls, each returning an RxJava Observable of one
 * answer bean; nothing is sent until that Observable is subscribed. GET calls send their arguments
 * as query parameters, FormUrlEncoded POST calls as form fields, and the C1 list and update calls
 * send a prebuilt RequestBody as it is. Paths are relative, so they resolve against the base URL
 * of the Retrofit instance that builds this interface.
 */
package com.pelriren.moojiang.network;

import com.pelriren.moojiang.bean.AddGameBean;
import com.pelriren.moojiang.bean.AppVersonBean;
import com.pelriren.moojiang.bean.DeviceBean;
import com.pelriren.moojiang.bean.DeviceInfoBean;
import com.pelriren.moojiang.bean.FirmwareLatestBean;
import com.pelriren.moojiang.bean.HistoricVersionBean;
import com.pelriren.moojiang.bean.MacroConfigBean;
import com.pelriren.moojiang.bean.OfficalConfigBean;
import com.pelriren.moojiang.bean.RainbowConfigResult;
import com.pelriren.moojiang.bean.RainbowResultBean;
import com.pelriren.moojiang.bean.UserGameListBean;
import com.pelriren.moojiang.bean.config.DeleteConfigBean;
import com.pelriren.moojiang.bean.config.ModifyConfigContentBean;
import com.pelriren.moojiang.bean.config.RenameConfigBean;
import com.pelriren.moojiang.bean.config.SaveConfigBean;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The backend's API. device_id is the app id (Const.APP_ID), shank the accessory model, system "1"
 * (or "Android") for this platform. A null argument is left out of the request.
 */
public interface ApiService {

    // 应用最新版本
    @GET("app/latest")
    Observable<AppVersonBean> checkAppVersion();

    // 提交手机信息
    @FormUrlEncoded
    @POST("phone/info")
    Observable<DeviceInfoBean> postDeviceInfo(@Field("device_id") String device_id, @Field("location") String location,
                                              @Field("phone_model") String phone_model, @Field("system") String system,
                                              @Field("system_version") String system_version, @Field("app_version") String app_version);

    // 配件型号列表
    @GET("device/list")
    Observable<DeviceBean> getHomeShankList(@Query("device_id") String device_id, @Query("system") String system,
                                            @Query("app_version_code") String app_version_code);

    // 用户游戏列表
    @GET("game/list")
    Observable<UserGameListBean> getUserGameList(@Query("device_id") String device_id);

    /**
     * Adds the package to this app id's game list; the answer's status and statusCode report the
     * outcome.
     */
    @FormUrlEncoded
    @POST("game/add")
    Observable<AddGameBean> addGame(@Field("device_id") String device_id, @Field("package_name") String package_name,
                                    @Field("system") String system);

    /**
     * Same fields as addGame on another path, and the same AddGameBean type carries its answer.
     */
    @FormUrlEncoded
    @POST("game/delete")
    Observable<AddGameBean> deleteGame(@Field("device_id") String device_id, @Field("package_name") String package_name,
                                       @Field("system") String system);

    /**
     * Unlike add and delete it sends no system field, only the app id and the package.
     */
    @FormUrlEncoded
    @POST("game/top")
    Observable<AddGameBean> totop(@Field("device_id") String device_id, @Field("package_name") String package_name);

    // 官方配置、个人配置与宏的列表（不带内容）
    @GET("config/official/list")
    Observable<OfficalConfigBean> getPackageOfficalConfig(@Query("device_id") String device_id, @Query("package_name") String package_name,
                                                          @Query("resolution") String resolution, @Query("system") String system,
                                                          @Query("shank") String shank, @Query("screen") String screen);

    /**
     * Takes shank before package_name, unlike the official list, and sends neither resolution nor
     * screen. All arguments are Strings passed by position, so a swapped argument compiles and
     * fills the wrong field.
     */
    @GET("config/personal/list")
    Observable<OfficalConfigBean> getPackagePersonalConfig(@Query("device_id") String device_id, @Query("shank") String shank,
                                                           @Query("package_name") String package_name, @Query("system") String system);

    /**
     * Sends no device_id or shank, so the macro list depends only on the game, resolution, screen
     * and system.
     */
    @GET("macro/list")
    Observable<MacroConfigBean> getMacroList(@Query("package_name") String package_name, @Query("resolution") String resolution,
                                             @Query("screen") String screen, @Query("system") String system);

    // 同上，带配置内容
    @GET("config/official/download")
    Observable<OfficalConfigBean> downloadOfficalConfig(@Query("device_id") String device_id, @Query("package_name") String package_name,
                                                        @Query("resolution") String resolution, @Query("system") String system,
                                                        @Query("shank") String shank, @Query("screen") String screen);

    /**
     * Argument order mirrors getPackagePersonalConfig, not downloadOfficalConfig.
     */
    @GET("config/personal/download")
    Observable<OfficalConfigBean> downloadPersonalConfig(@Query("device_id") String device_id, @Query("shank") String shank,
                                                         @Query("package_name") String package_name, @Query("system") String system);

    /**
     * Same four parameters in the same order as getMacroList.
     */
    @GET("macro/download")
    Observable<MacroConfigBean> downloadMacroConfig(@Query("package_name") String package_name, @Query("resolution") String resolution,
                                                    @Query("screen") String screen, @Query("system") String system);

    // 个人配置的保存、修改、删除、重命名
    @FormUrlEncoded
    @POST("config/save")
    Observable<SaveConfigBean> saveConfig(@Field("device_id") String device_id, @Field("config_name") String config_name,
                                          @Field("config_content") String config_content, @Field("device_model") String device_model,
                                          @Field("shank") String shank, @Field("package_name") String package_name,
                                          @Field("resolution") String resolution, @Field("system") String system,
                                          @Field("screen") String screen);

    /**
     * Addresses an existing config by the id that saveConfig returned in SaveConfigBean, sending
     * the new content and config_version with it.
     */
    @FormUrlEncoded
    @POST("config/modify")
    Observable<ModifyConfigContentBean> modifyConfigContent(@Field("config_id") String config_id, @Field("config_content") String config_content,
                                                            @Field("config_version") String config_version);

    /**
     * Deletes by config id alone; no app id is sent.
     */
    @FormUrlEncoded
    @POST("config/delete")
    Observable<DeleteConfigBean> deleteConfig(@Field("config_id") String config_id);

    /**
     * Renames by config id alone, like deleteConfig.
     */
    @FormUrlEncoded
    @POST("config/rename")
    Observable<RenameConfigBean> rename(@Field("config_id") String config_id, @Field("config_name") String config_name);

    // 固件
    @GET("firmware/latest")
    Observable<FirmwareLatestBean> getDeviceLatestFirmwareVersion(@Query("device_id") String device_id, @Query("shank") String shank,
                                                                  @Query("firmware_version") String firmware_version, @Query("system") String system);

    /**
     * Here shank comes before device_id, the reverse of the latest-firmware call.
     */
    @GET("firmware/history")
    Observable<HistoricVersionBean> getDeviceHistoryFirmwareVersion(@Query("shank") String shank, @Query("device_id") String device_id);

    // C1 配置
    @POST("c1/config/list")
    Observable<RainbowConfigResult> rainbowConfigList(@Body RequestBody body);

    /**
     * Like rainbowConfigList it posts a raw body, so the caller builds and encodes it; delete and
     * rename below answer with the same RainbowResultBean.
     */
    @POST("c1/config/update")
    Observable<RainbowResultBean> rainbowUpdateConfig(@Body RequestBody body);

    @FormUrlEncoded
    @POST("c1/config/delete")
    Observable<RainbowResultBean> rainbowDeleteConfig(@Field("config_id") int config_id);

    /**
     * C1 configs are keyed by an int id, unlike the String config_id of personal configs, and a
     * rename sends both config_name and config_name_en.
     */
    @FormUrlEncoded
    @POST("c1/config/rename")
    Observable<RainbowResultBean> rainbowRenameConfig(@Field("config_id") int config_id, @Field("config_name") String config_name,
                                                      @Field("config_name_en") String config_name_en);
}
