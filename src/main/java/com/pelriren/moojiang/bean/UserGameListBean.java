package com.pelriren.moojiang.bean;

import java.util.Vector;

/**
 * The user's game list, in the server's order (a pinned game first).
 */
public class UserGameListBean {

    private boolean status;
    public Vector<GameBean> game_list;

    public boolean isStatus() {
        return status;
    }

    public static class GameBean {
        // 游戏包名
        public String game_name;
    }
}
