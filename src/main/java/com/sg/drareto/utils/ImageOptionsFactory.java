/*
 * Builds and caches three Universal Image Loader display configurations, each created once on
 * first request and then reused by every caller. All three share memory and disk caching,
 * EXIF-aware orientation, 16-bit bitmaps, integer subsampling and a 200 ms fade-in.
 * getHeaderPhotoOptions differs only in its placeholder drawable, while getPhotoOptions and
 * getHeaderOptions are built with identical settings.
 */
package com.sg.drareto.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.sg.drareto.ui.R;

public class ImageOptionsFactory {

    /**
     * Each field stays null until its getter first runs; from then on the same built instance is
     * returned.
     */
    private static DisplayImageOptions photoOptions;
    private static DisplayImageOptions headerPhotoOptions;
    private static DisplayImageOptions headerOptions;

    public static DisplayImageOptions getPhotoOptions() {
        if(photoOptions == null) {
            // All three getters lock on the same class object, so building one configuration
            // briefly blocks the others; the inner null check keeps a second waiting thread from
            // building a duplicate.
            synchronized (DisplayImageOptions.class) {
                if(photoOptions == null) {
                    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                    // One placeholder covers loading, an empty URI and a failed load, so the view
                    // shows the same image in all three states.
                    builder.showImageOnLoading(R.mipmap.icon_header_default);
                    builder.showImageForEmptyUri(R.mipmap.icon_header_default);
                    builder.showImageOnFail(R.mipmap.icon_header_default);
                    builder.cacheInMemory(true);
                    builder.cacheOnDisk(true);
                    builder.considerExifParams(true);
                    // RGB_565 stores two bytes per pixel instead of four and drops alpha; a 1000
                    // by 1000 image takes about 2 MB rather than 4 MB.
                    builder.bitmapConfig(Bitmap.Config.RGB_565);
                    // Decoding subsamples by a whole-number factor toward the target view size,
                    // reducing decode memory for sources larger than the view.
                    builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
                    // Fades each loaded bitmap in over 200 milliseconds.
                    builder.displayer(new FadeInBitmapDisplayer(200));
                    photoOptions = builder.build();
                }
            }
        }
        return photoOptions;
    }

    public static DisplayImageOptions getHeaderPhotoOptions() {
        if(headerPhotoOptions == null) {
            synchronized (DisplayImageOptions.class) {
                if(headerPhotoOptions == null) {
                    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                    // Same settings as the other two configurations apart from this placeholder
                    // drawable.
                    builder.showImageOnLoading(R.mipmap.icon_header_photo);
                    builder.showImageForEmptyUri(R.mipmap.icon_header_photo);
                    builder.showImageOnFail(R.mipmap.icon_header_photo);
                    builder.cacheInMemory(true);
                    builder.cacheOnDisk(true);
                    builder.considerExifParams(true);
                    builder.bitmapConfig(Bitmap.Config.RGB_565);
                    builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
                    builder.displayer(new FadeInBitmapDisplayer(200));
                    headerPhotoOptions = builder.build();
                }
            }
        }
        return headerPhotoOptions;
    }

    public static DisplayImageOptions getHeaderOptions() {
        if(headerOptions == null) {
            synchronized (DisplayImageOptions.class) {
                if(headerOptions == null) {
                    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                    builder.showImageOnLoading(R.mipmap.icon_header_default);
                    builder.showImageForEmptyUri(R.mipmap.icon_header_default);
                    builder.showImageOnFail(R.mipmap.icon_header_default);
                    builder.cacheInMemory(true);
                    builder.cacheOnDisk(true);
                    builder.considerExifParams(true);
                    builder.bitmapConfig(Bitmap.Config.RGB_565);
                    builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
                    builder.displayer(new FadeInBitmapDisplayer(200));
                    headerOptions = builder.build();
                }
            }
        }
        return headerOptions;
    }
}
