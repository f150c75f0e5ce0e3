package com.sg.drareto.model.member;

/**
 * 用户登录事件
 */
public class MemberLoginEvent {
}
