/*
 * Holds one game's icon, display name and package name.
 */
package com.pelriren.moojiang.adapter;

import android.graphics.drawable.Drawable;

public class GameItem {
    public  Drawable icon = null;     //图标
    public  String gamename = "";    //游戏名
    public  String pkn = "";          //包名
}
