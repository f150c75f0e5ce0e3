package com.sg.drareto.model.member;

/**
 *      用户头像变更事件
 */
public class MemberHeaderUpdateEvent {
}
