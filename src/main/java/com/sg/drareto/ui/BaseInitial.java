package com.sg.drareto.ui;

/**
 * Declares three hooks: supply a content layout id, set up views, load data.
 */
public interface BaseInitial {

    /**
     * 设置内容界面
     */
    int getContentLayoutId();

    /**
     * 设置内容
     */
    void initContentView();

    /**
     * 设置数据
     */
    void initContentData();
}
