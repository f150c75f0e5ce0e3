package com.sg.drareto.model.member;

/**
 *      用户登录界面事件
 */
public class MemberLoginFragmentEvent {
}
