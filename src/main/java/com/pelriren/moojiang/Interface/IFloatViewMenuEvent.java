package com.pelriren.moojiang.Interface;

public interface IFloatViewMenuEvent {

    void onClickShowKeyboardButton();

    void onClickHideKeyboardButton();

    void onClickChangeConfigButton();

    void onClickSelectConfigButton();

    void onClickTestViewButton();

    void onClickExitAppclication();
    /**
     * The only member that returns a value; all the others are notifications.
     */
    boolean quiryAapp();

}
