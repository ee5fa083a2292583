package com.pelriren.moojiang.Interface;

/**
 * 设置按钮点击事件
 */
public interface IGameItemBtClick {
    /**
     * Receives the clicked item's index. It has a single method, so a lambda can implement it.
     */
    void onGameItemBtClick(int ibItemIndex);
}
