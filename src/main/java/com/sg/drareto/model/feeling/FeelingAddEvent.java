package com.sg.drareto.model.feeling;

/**
 * 添加内心独白事件
 */
public class FeelingAddEvent {
}
