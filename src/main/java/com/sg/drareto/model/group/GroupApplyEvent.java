package com.sg.drareto.model.group;

/**
 * 我创建的/申请加入的 审批列表变更事件
 */
public class GroupApplyEvent {
}
