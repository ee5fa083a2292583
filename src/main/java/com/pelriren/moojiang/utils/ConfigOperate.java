/*
 * Keeps a game's key-mapping configurations in step between a remote service and a local cache
 * under Const.getConfigPath() plus a package name. Every public method builds an ApiService
 * through NetworkUtils with Const.BASE_URL, runs the request on an RxJava io thread and handles
 * the reply in an anonymous Observer on an io scheduler thread as well, so callbacks do not run on
 * the caller's thread. Save, rename and delete work under VariableUtils.USE_PACKAGENAME and edit
 * personal/info.bean, an index of id and name entries kept beside one <id>.bean content file per
 * config; they also update Const.staticPersonalConfigBean, while modify writes to a file the
 * caller names. The three download methods take the package name as a parameter, rebuild an
 * info.bean index from the server's list, write each item's content beside it and call
 * NetWorkStatus only on failure.
 */
package com.pelriren.moojiang.utils;

import com.google.gson.Gson;
import com.pelriren.moojiang.Interface.NetWorkStatus;
import com.pelriren.moojiang.bean.MacroConfigBean;
import com.pelriren.moojiang.bean.OfficalConfigBean;
import com.pelriren.moojiang.bean.config.DeleteConfigBean;
import com.pelriren.moojiang.bean.config.ModifyConfigContentBean;
import com.pelriren.moojiang.bean.config.RenameConfigBean;
import com.pelriren.moojiang.bean.config.SaveConfigBean;
import com.pelriren.moojiang.network.ApiService;
import com.pelriren.moojiang.network.NetworkUtils;
import com.galbemex.library.bean.KeyboradButtonBean;
import com.galbemex.library.utils.VariableData;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Has no instance fields; every method reaches shared state only through files on disk and static
 * fields of Const and VariableUtils.
 */
public class ConfigOperate {
    /**
     * Callback for renameConfig: renamesuccessed fires only after the updated index has been
     * written back to disk.
     */
    public interface RenameConfigCB{
        /**
         * Interface fields are implicitly public static final, and the matching constants in the
         * other two interfaces are also 0; every failure path in this class passes this same
         * value, whether the server returned a false status, the request itself failed or a local
         * file step threw.
         */
        int server_exc_code=0;
        public void exception(int exc_code);
        public void renamesuccessed();
    }
    /**
     * Callback for deleteConfig; deletesuccessed gets back the id the caller passed in, after the
     * local files and the index have been updated.
     */
    public interface DeleteConfigCB{
        int server_exc_code=0;
        public void exception(int exc_code);
        public void deletesuccessed(String config_id);
    }
    /**
     * Callback shared by saveasConfig and modifyConfig; active_config fires only once the config
     * has been written locally.
     */
    public interface ConfigOperateCB{
        int server_exc_code=0;
        public void exception(int exc_code);
        /**
         * Receives the id parsed as an int, the bean that was just serialized to disk, and the
         * very collection reference the caller passed in.
         */
        public void active_config(int config_id,KeyboradButtonBean keyboradButtonBean,Collection<KeyboradButtonBean.KeyarrayBean> keyarrayBeans);
    }
        public ConfigOperate(){

        }
        /**
         * Canonical paths resolve ".", ".." and symbolic links, so an id such as "../x" makes
         * /a/personal/../x.bean become /a/x.bean, which fails the prefix test against
         * "/a/personal/". The trailing separator in base keeps a sibling folder like /a/personal2
         * from matching /a/personal. Canonicalization can throw IOException, which callers treat
         * like a rejection.
         */
        private static boolean isInsideFolder(File folder, String path) throws IOException {
            String base = folder.getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        }
        //保存配置
        public void saveasConfig(final String configName,Collection<KeyboradButtonBean.KeyarrayBean> keyarrayBeans,String device_model,String shank,String package_name,final ConfigOperateCB cb){
            System.out.println("configName:"+configName);
            // Counts each top-level key plus all of its child items; for example two keys with 3
            // and 0 children give 1+3+1+0 = 5, and an empty collection gives 0.
            int data_count=0;
            for(KeyboradButtonBean.KeyarrayBean keyarrayBean: keyarrayBeans){
                data_count+=1;
                data_count+=keyarrayBean.getChild_item().size();
            }
            final KeyboradButtonBean keyboradButtonBean=new KeyboradButtonBean(); //封装的json数据
            keyboradButtonBean.setData_count(data_count);
            keyboradButtonBean.setKeyarray(keyarrayBeans);
            // Only this JSON string goes to the server; the bean object itself is what gets
            // serialized to the local file after the server accepts it.
            String json=new Gson().toJson(keyboradButtonBean);
            // The resolution argument is built as "<width>X<height>" from the string fields
            // Const.widthMetrics and Const.heightMetrics, so values of "1080" and "2340" send
            // "1080X2340"; the screen symbol is passed through toString().
            NetworkUtils.getInstance()
                    .getBuilder(Const.BASE_URL)
                    .build()
                    .create(ApiService.class)
                    .saveConfig(Const.APP_ID,configName,json,device_model,shank,package_name,Const.widthMetrics+"X"+Const.heightMetrics,"1", VariableUtils.screen_symbol.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Observer<SaveConfigBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(SaveConfigBean resp) {
                            System.out.println("configName:"+configName+" "+resp.isStatus());
                            if(resp.isStatus()){
                                try {
                                    // The file name comes from the id the server returned, so the
                                    // containment check on the next line runs before anything is
                                    // read or written; a rejected id throws into the catch below
                                    // and is reported through cb.exception.
                                    String savepath=Const.getConfigPath()+ VariableUtils.USE_PACKAGENAME+File.separator+ "personal/"+resp.getConfig_id()+".bean";
                                    if(!isInsideFolder(new File(Const.getConfigPath()+ VariableUtils.USE_PACKAGENAME+File.separator+ "personal"),savepath)){
                                        throw new IOException("invalid config id: "+resp.getConfig_id());
                                    }
                                    String filename=Const.getConfigPath()+ VariableUtils.USE_PACKAGENAME+File.separator+ "personal/info.bean";
                                    // Reads the current personal index before appending; if the
                                    // file cannot be read or is not an OfficalConfigBean, the
                                    // catch reports failure before any file is written.
                                    OfficalConfigBean info=(OfficalConfigBean) FileUtils.readObjectStreamFromFile(filename);
                                    OfficalConfigBean.Config config=new OfficalConfigBean.Config();
                                    config.config_id=resp.getConfig_id();
                                    config.config_name=configName;
                                    // Appends to a fresh copy of the list and then installs it
                                    // with setConfig_list, rather than adding to the deserialized
                                    // bean's own list object.
                                    List<OfficalConfigBean.Config> config_list=new ArrayList<>(info.config_list);
                                    config_list.add(config);
                                    info.setPackage_name(VariableUtils.USE_PACKAGENAME);
                                    info.setConfig_list(config_list);
                                    // Order here is index file, then the in-memory copy in Const,
                                    // then the content file, and the callback fires only after all
                                    // three steps succeed.
                                    FileUtils.writeObjectStreamIntoFile(filename,info);
                                    Const.staticPersonalConfigBean=info;
                                    //直接保存
                                    FileUtils.writeObjectStreamIntoFile(savepath,keyboradButtonBean);
                                    // The server id is parsed as an int here; a non-numeric id
                                    // throws NumberFormatException into the catch, at which point
                                    // the files above have already been written.
                                    cb.active_config(Integer.parseInt(resp.getConfig_id()) ,keyboradButtonBean, keyarrayBeans);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    cb.exception(ConfigOperateCB.server_exc_code);
                                }
                            }else {
                                // A false status from the server leaves every local file and Const
                                // untouched.
                                cb.exception(ConfigOperateCB.server_exc_code);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Request or response-parsing failures arrive here instead of onNext,
                            // again with no local changes.
                            cb.exception(ConfigOperateCB.server_exc_code);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
        //删除配置
        public void deleteConfig(final String config_id,final DeleteConfigCB cb){
            // The server delete comes first; local files and the index are changed only when the
            // reply's status is true.
            NetworkUtils.getInstance()
                    .getBuilder(Const.BASE_URL)
                    .build()
                    .create(ApiService.class)
                    .deleteConfig(config_id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Observer<DeleteConfigBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(DeleteConfigBean resp) {
                            if(resp.isStatus()){
                               //删掉文件
                               File personal_file=new File(Const.getConfigPath()+ VariableUtils.USE_PACKAGENAME+File.separator+ "personal"+File.separator+config_id+".bean");
                               // Removes the config from both the personal and latest folders;
                               // File.delete returns false rather than throwing when a file is
                               // absent, and the result is ignored, so a missing copy does not
                               // stop the index update.
                               personal_file.delete();
                               File latest_file=new File(Const.getConfigPath()+ VariableUtils.USE_PACKAGENAME+File.separator+ "latest"+File.separator+config_id+".bean");
                               latest_file.delete();
                               try {
                                   OfficalConfigBean info=(OfficalConfigBean) FileUtils.readObjectStreamFromFile(Const.getConfigPath()+ VariableUtils.USE_PACKAGENAME+File.separator+ "personal/info.bean");
                                   if(info.config_list!=null){
                                       // Removes only the first entry whose id equals config_id,
                                       // then breaks so the list is not traversed further after
                                       // being changed.
                                       for(int i=0;i<info.config_list.size();i++){
                                           OfficalConfigBean.Config config =info.config_list.get(i);
                                           if(config_id.equals(config.config_id)){
                                               info.config_list.remove(config);
                                               break;
                                           }
                                       }
                                   }
                                   //同步内存中的个人配置列表
                                   if(info.config_list!=null&&Const.staticPersonalConfigBean.config_list!=null){
                                       Const.staticPersonalConfigBean.config_list.clear();
                                       Const.staticPersonalConfigBean.config_list.addAll(info.config_list);
                                   }else if(info.config_list==null&&Const.staticPersonalConfigBean.config_list!=null){
                                       Const.staticPersonalConfigBean.config_list.clear();
                                   }
                                   // The index file is written after memory is synced, and
                                   // deletesuccessed fires only if that write succeeds.
                                   FileUtils.writeObjectStreamIntoFile(Const.getConfigPath()+ VariableUtils.USE_PACKAGENAME+File.separator+ "personal/info.bean",info);
                                   cb.deletesuccessed(config_id);
                               }catch (Exception e){
                                   e.printStackTrace();
                                   cb.exception(DeleteConfigCB.server_exc_code);
                               }
                            }else{
                                cb.exception(DeleteConfigCB.server_exc_code);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            cb.exception(DeleteConfigCB.server_exc_code);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
        //重命名
        public void renameConfig(final String config_id,final String config_name,final RenameConfigCB renameConfigCB){
            // Only the local index entry's name is changed after the server accepts the rename; no
            // content file is touched.
            NetworkUtils
                    .getInstance()
                    .getBuilder(Const.BASE_URL)
                    .build()
                    .create(ApiService.class)
                    .rename(config_id, config_name)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Observer<RenameConfigBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(RenameConfigBean resp) {
                            if(resp.isStatus()){
                                try {
                                    String filename=Const.getConfigPath()+ VariableUtils.USE_PACKAGENAME+File.separator+ "personal/info.bean";
                                    OfficalConfigBean info=(OfficalConfigBean)  FileUtils.readObjectStreamFromFile(filename);
                                    int i=0;
                                    // Updates the first entry whose id matches; if none matches,
                                    // the index is written back unchanged and success is still
                                    // reported.
                                    for(i=0;i<info.config_list.size();i++){
                                        OfficalConfigBean.Config config=info.config_list.get(i);
                                        if(config.config_id.equals(config_id)){
                                            config.config_name=config_name;
                                            break;
                                        }
                                    }
                                    // Replaces the Const reference with the freshly read object,
                                    // unlike deleteConfig, so code holding the previous bean or
                                    // its list keeps the old name.
                                    Const.staticPersonalConfigBean=info;
                                    FileUtils.writeObjectStreamIntoFile(filename,info);
                                    renameConfigCB.renamesuccessed();
                                }catch (Exception e){
                                    e.printStackTrace();
                                    renameConfigCB.exception(RenameConfigCB.server_exc_code);
                                }
                            }else{
                                renameConfigCB.exception(RenameConfigCB.server_exc_code);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            renameConfigCB.exception(RenameConfigCB.server_exc_code);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
        //修改配置指令
        public void modifyConfig(final String config_id, final Collection<KeyboradButtonBean.KeyarrayBean> keyarrayBeans, String config_version, final String filename, final ConfigOperateCB cb){
            // Same data_count rule as saveasConfig: one per key plus one per child item.
            int data_count=0;
            for(KeyboradButtonBean.KeyarrayBean keyarrayBean:keyarrayBeans){
                data_count+=1;
                data_count+=keyarrayBean.getChild_item().size();
            }
            final KeyboradButtonBean keyboradButtonBean=new KeyboradButtonBean(); //封装的json数据
            keyboradButtonBean.setData_count(data_count);
            keyboradButtonBean.setKeyarray(keyarrayBeans);
            String json=new Gson().toJson(keyboradButtonBean);
            NetworkUtils
                    .getInstance()
                    .getBuilder(Const.BASE_URL)
                    .build()
                    .create(ApiService.class)
                    .modifyConfigContent(config_id,json,config_version)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Observer<ModifyConfigContentBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ModifyConfigContentBean resp) {
                            if(resp.isStatus()){
                                try{
                                    System.out.println("configPath:"+filename);
                                    // Writes to the path the caller supplied, taken as given, and
                                    // does not touch personal/info.bean or
                                    // Const.staticPersonalConfigBean.
                                    FileUtils.writeObjectStreamIntoFile(filename,keyboradButtonBean);
                                    // config_id is parsed only after the file write, so a
                                    // non-numeric id is reported through cb.exception even though
                                    // the file already holds the new content.
                                    cb.active_config(Integer.parseInt(config_id),keyboradButtonBean,keyarrayBeans);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    cb.exception(ConfigOperateCB.server_exc_code);
                                }
                            }else{
                                cb.exception(ConfigOperateCB.server_exc_code);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            cb.exception(ConfigOperateCB.server_exc_code);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
        //获取官方配置指令
        public void downloadOfficialConfig(final String package_name, String shank, final NetWorkStatus netWorkStatus){
            // Sends the resolution from VariableData.screenWidth and screenHeight rather than the
            // Const metrics used by saveasConfig, plus the raw screen symbol.
            NetworkUtils
                    .getInstance()
                    .getBuilder(Const.BASE_URL)
                    .build()
                    .create(ApiService.class)
                    .downloadOfficalConfig(Const.APP_ID,package_name, VariableData.screenWidth+"X"+VariableData.screenHeight,"1",shank, VariableUtils.screen_symbol)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Observer<OfficalConfigBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(OfficalConfigBean officalConfigBean) {
                            if(officalConfigBean.isStatus()){
                                // Files go under the package_name argument, not
                                // VariableUtils.USE_PACKAGENAME; mkdirs creates any missing parent
                                // folders and its result is not checked.
                                File file=new File(Const.getConfigPath()+package_name+File.separator+ "official/");
                                if(!file.exists()){
                                    file.mkdirs();
                                }
                                // The new index keeps only id, name and cover for each config;
                                // each config's content is stored separately as <config_id>.bean.
                                OfficalConfigBean info=new OfficalConfigBean();
                                info.setPackage_name(officalConfigBean.package_name);
                                for(OfficalConfigBean.Config config:officalConfigBean.getConfig_list()){
                                    OfficalConfigBean.Config infoConfig=new OfficalConfigBean.Config();
                                    infoConfig.setConfig_id(config.config_id);
                                    infoConfig.setConfig_name(config.config_name);
                                    infoConfig.setConfig_cover(config.config_cover);
                                    // The entry joins the index before its content is written, so
                                    // an item whose id fails the folder check or whose write
                                    // throws is still listed in info.bean.
                                    info.getConfig_list().add(infoConfig);
                                    try{
                                        String target=file.getPath()+File.separator+ config.config_id+".bean";
                                        if(isInsideFolder(file,target)){
                                            FileUtils.writeObjectStreamIntoFile(target,config.config_content);
                                        }
                                    }catch (Exception e){
                                        // A failure on one item is only logged, and the loop
                                        // continues with the next config.
                                        e.printStackTrace();
                                    }
                                }
                                try{
                                    // The index is written last and replaces the previous
                                    // info.bean entirely; content files from earlier downloads are
                                    // not deleted. Neither this step nor a failed content write
                                    // calls netWorkStatus, and success has no callback at all.
                                    FileUtils.writeObjectStreamIntoFile(file.getPath()+File.separator+ "info.bean",info);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }else{
                                // A false status leaves the existing official folder as it was.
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
        //获取自定义配置指令
        public void downloadPersonalConfig(final String package_name, String shank, final NetWorkStatus netWorkStatus){
            // Same flow as downloadOfficialConfig, but with a different request signature and
            // writing into the personal folder; the info.bean it writes is the same index that
            // save, rename and delete edit, and Const.staticPersonalConfigBean is not updated
            // here.
            NetworkUtils
                    .getInstance()
                    .getBuilder(Const.BASE_URL)
                    .build()
                    .create(ApiService.class)
                    .downloadPersonalConfig(Const.APP_ID, shank,package_name,"1")
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Observer<OfficalConfigBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(OfficalConfigBean officalConfigBean) {
                            if(officalConfigBean.isStatus()){
                                File file=new File(Const.getConfigPath()+package_name+File.separator+ "personal/");
                                if(!file.exists()){
                                    file.mkdirs();
                                }
                                OfficalConfigBean info=new OfficalConfigBean();
                                info.setPackage_name(officalConfigBean.package_name);
                                for(OfficalConfigBean.Config config:officalConfigBean.getConfig_list()){
                                    OfficalConfigBean.Config infoConfig=new OfficalConfigBean.Config();
                                    infoConfig.setConfig_id(config.config_id);
                                    infoConfig.setConfig_name(config.config_name);
                                    infoConfig.setConfig_cover(config.config_cover);
                                    info.getConfig_list().add(infoConfig);
                                    try{
                                        String target=file.getPath()+File.separator+ config.config_id+".bean";
                                        if(isInsideFolder(file,target)){
                                            FileUtils.writeObjectStreamIntoFile(target,config.config_content);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                try{
                                    FileUtils.writeObjectStreamIntoFile(file.getPath()+File.separator+ "info.bean",info);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }else{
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
        //获取宏配置
        public void downloadMacroConfig(final String package_name, final NetWorkStatus netWorkStatus){
            // Same download-and-index flow for macros, writing into the macro folder.
            NetworkUtils
                    .getInstance()
                    .getBuilder(Const.BASE_URL)
                    .build()
                    .create(ApiService.class)
                    .downloadMacroConfig(package_name, VariableData.screenWidth+"X"+VariableData.screenHeight, VariableUtils.screen_symbol,"1")
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Observer<MacroConfigBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(MacroConfigBean macroConfigBean) {
                            if(macroConfigBean.isStatus()){
                                File file=new File(Const.getConfigPath()+package_name+File.separator+ "macro/");
                                if(!file.exists()){
                                    file.mkdirs();
                                }
                                // The macro index keeps id, name and introduction per macro, and
                                // no package name is set on it; each macro's content goes to
                                // <macro_id>.bean.
                                MacroConfigBean info=new MacroConfigBean();
                                for(MacroConfigBean.MacroConfig macroConfig:macroConfigBean.macro_config_list){
                                    MacroConfigBean.MacroConfig infoMacro=new MacroConfigBean.MacroConfig();
                                    infoMacro.setMacro_id(macroConfig.macro_id);
                                    infoMacro.setMacro_name(macroConfig.macro_name);
                                    infoMacro.setMacro_introduction(macroConfig.macro_introduction);
                                    info.macro_config_list.add(infoMacro);
                                    try{
                                        String target=file.getPath()+File.separator+ macroConfig.macro_id+".bean";
                                        if(isInsideFolder(file,target)){
                                            FileUtils.writeObjectStreamIntoFile(target,macroConfig.macro_content);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                try{
                                    FileUtils.writeObjectStreamIntoFile(file.getPath()+File.separator+ "info.bean",info);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            else{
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

    }
