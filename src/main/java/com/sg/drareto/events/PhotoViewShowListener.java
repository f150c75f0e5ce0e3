/*
 * Callback contract for previewing network images from a URL list, starting at a given position.
 */
package com.sg.drareto.events;

import java.util.List;

/**
 * 功能描述 网络图片预览
 */
public interface PhotoViewShowListener {

    public void showPhotoWithPosition(List<String> urls, int position);
}
