package com.sg.drareto.model.member;

/**
 * 用户退出登录事件
 */
public class MemberLogoutEvent {
}
