/*
 * Builds and removes the pager's pages. setDataList swaps in the URL list and refreshes the pager;
 * instantiateItem creates a new ImageView for each page, adds it to the container and starts
 * loading its photo; destroyItem removes it again. The returned view is also the page's key, so
 * isViewFromObject compares by identity.
 */
package com.sg.drareto.views;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.utils.ImageOptionsFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per photo URL, each an ImageView filled through the image loader.
 */
public class PhotoViewPagerAdapter extends PagerAdapter {

    private List<String> dataList = new ArrayList<>();
    private View.OnClickListener photoOnClickListener;

    public void setDataList(List<String> dataList) {
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.dataList = dataList == null ? new ArrayList<String>() : dataList;
        notifyDataSetChanged();
    }

    /**
     * A tap on any photo calls this listener (the photo popup closes on it).
     */
    public void setPhotoOnClickListener(View.OnClickListener photoOnClickListener) {
        this.photoOnClickListener = photoOnClickListener;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The listener is read only when a page is built, so set it before the pager creates
        // pages; existing pages keep what they got.
        if (photoOnClickListener != null) {
            imageView.setOnClickListener(photoOnClickListener);
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageLoader.getInstance().displayImage(dataList.get(position), imageView, ImageOptionsFactory.getPhotoOptions());
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
