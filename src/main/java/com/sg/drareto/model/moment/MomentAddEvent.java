package com.sg.drareto.model.moment;

/**
 * 添加心情事件
 */
public class MomentAddEvent {
}
