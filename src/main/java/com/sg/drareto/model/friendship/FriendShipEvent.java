package com.sg.drareto.model.friendship;

/**
 * 好友变更事件
 */
public class FriendShipEvent {
}
