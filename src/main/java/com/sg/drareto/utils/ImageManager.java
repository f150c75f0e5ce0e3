package com.sg.drareto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.sg.drareto.ui.MyApplication;

/**
 * Shows local image files (the album and picked photos) as thumbnails, through the image loader
 * with a file:// uri, decoded down to about the size asked for.
 */
public class ImageManager {

    private ImageManager(Context context) {
        // MyApplication normally initialises the loader first; this covers a context without it.
        if (!ImageLoader.getInstance().isInited()) {
            MyApplication.initImageLoader(context.getApplicationContext());
        }
    }

    public static ImageManager from(Context context) {
        return new ImageManager(context);
    }

    /**
     * @param localPath  a file path (or an uri the loader understands)
     * @param defaultRes shown while loading and when the file cannot be decoded; 0 for none
     * @param width      target width in pixels
     * @param height     target height in pixels
     */
    public void displayImage(ImageView imageView, String localPath, int defaultRes, int width, int height) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
        String uri = localPath;
        if (localPath != null && localPath.startsWith("/")) {
            uri = "file://" + localPath;
        }
        ImageLoader.getInstance().displayImage(uri, new ImageViewAware(imageView), options,
                new ImageSize(width, height), null, null);
    }
}
