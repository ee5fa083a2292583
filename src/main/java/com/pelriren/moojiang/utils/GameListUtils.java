/*
 * Fetches the user's game list from the server and, for each game, creates a local config folder
 * and starts the official, personal and macro config downloads through one shared ConfigOperate.
 * Progress goes to the caller through DownloadConfigStatus. A second request moves one package to
 * the top and reports the result through TotopStatus. Both requests build an ApiService from
 * NetworkUtils against Const.BASE_URL and send transport failures to NetWorkStatus.NetworkError.
 * The class is a lazily created singleton, so every caller shares the same ConfigOperate.
 */
package com.pelriren.moojiang.utils;

import android.annotation.SuppressLint;
import android.content.pm.ResolveInfo;

import com.pelriren.moojiang.Interface.NetWorkStatus;
import com.pelriren.moojiang.bean.AddGameBean;
import com.pelriren.moojiang.bean.UserGameListBean;
import com.pelriren.moojiang.network.ApiService;
import com.pelriren.moojiang.network.NetworkUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class GameListUtils {
    /**
     * Created on the first getInstance call and then returned to every later caller.
     */
    private static GameListUtils mGameListUtils = null;
    /**
     * Because of the singleton, config downloads for every game in every list go through this one
     * object.
     */
    private final ConfigOperate configOperate = new ConfigOperate();
    private GameListUtils(){

    }
    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static GameListUtils getInstance(){
        if (mGameListUtils == null){
            synchronized (GameListUtils.class) {
                if (mGameListUtils == null) {
                    mGameListUtils = new GameListUtils();
                }
            }
        }
        return mGameListUtils;
    }

    /**
     * Both subscribeOn and observeOn use the io scheduler, so every DownloadConfigStatus callback
     * runs on a background thread, and callers that touch views must switch threads themselves.
     * accessory_model goes to the official and personal downloads but not to the macro download.
     */
    @SuppressLint("CheckResult")
    public void downloadgame(final String accessory_model, DownloadConfigStatus downloadConfigStatus, NetWorkStatus netWorkStatus) {
        NetworkUtils.getInstance().getBuilder(Const.BASE_URL)
                .build()
                .create(ApiService.class)
                .getUserGameList(Const.APP_ID)
                .subscribeOn(Schedulers.io())//上游发送事件执行的线程
                .observeOn(Schedulers.io())//下游接收事件执行的线程
                .subscribe(new Observer<UserGameListBean>() {//可以取消订阅
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(UserGameListBean userGameListBean) {
                        // A reply with a false status is reported as a network error.
                        // gamelistdownloadsuccess fires before any per-game work, and
                        // flushGameList fires once, after the loop over all games.
                        if (userGameListBean.isStatus()){
                            downloadConfigStatus.gamelistdownloadsuccess();
                            List<UserGameListBean.GameBean> gameBeanList = userGameListBean.game_list;
                            for (UserGameListBean.GameBean gameBean : gameBeanList) {
                                System.out.println("gameBean:");
                                // The server-supplied game name is appended with no separator, so
                                // the config path must end in one. For example, "/data/cfg" +
                                // "com.game" gives "/data/cfgcom.game", which the check below
                                // rejects.
                                File file = new File(Const.getConfigPath() + gameBean.game_name);
                                // A game whose name resolves outside the config root, such as one
                                // containing "../", is skipped completely: no folders, no
                                // downloads and no loadgame call.
                                if (!isInsideConfigPath(file)) {
                                    continue;
                                }
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                // mkdirs also creates the game folder if it is missing, so the
                                // "latest" subfolder always ends up under that game's own folder.
                                File fileLasted = new File(Const.getConfigPath() + gameBean.game_name + File.separator + "latest/");
                                if (!fileLasted.exists()) {
                                    fileLasted.mkdirs();
                                }
                                configOperate.downloadOfficialConfig(gameBean.game_name, accessory_model, netWorkStatus);
                                configOperate.downloadPersonalConfig(gameBean.game_name, accessory_model, netWorkStatus);
                                configOperate.downloadMacroConfig(gameBean.game_name, netWorkStatus);
                                //刷新主页游戏列表
                                for (ResolveInfo resolveInfo : VariableUtils.applicationInfos) {
                                    // The game is matched by package name against the installed
                                    // apps in VariableUtils.applicationInfos. Only the first
                                    // matching launcher entry goes to loadgame, and a game that is
                                    // not installed gets no loadgame call.
                                    if (resolveInfo.activityInfo.packageName.equals(gameBean.game_name)) {
                                        downloadConfigStatus.loadgame(resolveInfo);
                                        break;
                                    }
                                }
                            }
                            downloadConfigStatus.flushGameList();
                        }else {
                            netWorkStatus.NetworkError();
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        netWorkStatus.NetworkError();
                    }
                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Both paths are made canonical, so ".." segments and symbolic links are resolved before
     * comparing. Requiring base plus a separator as the prefix rejects the root itself and sibling
     * folders such as "/cfg2" when the base is "/cfg". An IOException during resolution counts as
     * outside.
     */
    private static boolean isInsideConfigPath(File file) {
        try {
            String base = new File(Const.getConfigPath()).getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Called on the io thread in this order: gamelistdownloadsuccess, then loadgame for each
     * installed game, then flushGameList.
     */
    public interface DownloadConfigStatus{
        void gamelistdownloadsuccess();
        void loadgame(ResolveInfo resolveInfo);
        void flushGameList();
    }
    /**
     * Results are observed on the main thread, so TotopStatus callbacks can update views. A reply
     * with a false status calls totopfail, while a transport or parsing failure goes to
     * NetWorkStatus.NetworkError and neither TotopStatus method runs.
     */
    @SuppressLint("CheckResult")
    public void totop(String packagename, NetWorkStatus netWorkStatus, TotopStatus totopStatus) {
        NetworkUtils.getInstance().getBuilder(Const.BASE_URL)
                .build()
                .create(ApiService.class)
                .totop(Const.APP_ID,packagename)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())        //订阅所在线程为后台线程
                .subscribe(new Observer<AddGameBean>() {//可以取消订阅
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(AddGameBean addGameBean) {
                        System.out.println("addGameBean:" + addGameBean.isStatus() + " " + addGameBean.getStatusCode() + " " + addGameBean.getStatusCode() + " " + Thread.currentThread().getName());
                        if (addGameBean.isStatus()){
                            totopStatus.totopsuccess();
                        }else {
                            totopStatus.totopfail();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        netWorkStatus.NetworkError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Only called when the server replied. A failed request goes to NetWorkStatus instead.
     */
    public interface TotopStatus {
        void totopsuccess();
        void totopfail();
    }
}
