package com.sg.drareto.model.group;

/**
 *      广场上群组弹窗事件
 */
public class GroupPopupEvent {
}
