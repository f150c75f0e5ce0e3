/*
 * Adapter for a post's photo grid that shows each photo path as an image in a view_photo_half_item
 * cell, loaded through ImageLoader with the shared photo options. Unless setIsDetailPage(true) is
 * called, getCount caps the grid at three cells while getView and getItem still index the full
 * list.
 */
package com.sg.drareto.ui.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.ImageOptionsFactory;

import java.util.List;

public class ActionPhotoGridAdapter extends ArrayAdapter<String> {

    private LayoutInflater layoutInflater;
    private List<String> dataList;
    /**
     * Defaults to false, which limits the grid to the first three photos.
     */
    private boolean isDetailPage;

    public ActionPhotoGridAdapter(Context context, List<String> dataList) {
        super(context, View.NO_ID);
        layoutInflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // In detail mode every photo gets a cell; otherwise the count is the smaller of the list
        // size and 3, so 2 photos give 2 cells and 7 give 3.
        if (isDetailPage) {
            return dataList.size();
        }
        int size = dataList.size();
        return size >= 3 ? 3 : size;
    }

    @Override
    public String getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        PhotoViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.view_photo_half_item, viewGroup, false);
            holder = new PhotoViewHolder();
            holder.photoImage = (ImageView) convertView.findViewById(R.id.photo_img);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }

        // Positions never pass the capped count, so the first cells always show the first photos
        // in list order.
        String photoPath = dataList.get(position);

        //显示照片
        ImageLoader.getInstance().displayImage(photoPath, holder.photoImage, ImageOptionsFactory.getPhotoOptions());

        return convertView;
    }

    public void setIsDetailPage(boolean isDetailPage) {
        this.isDetailPage = isDetailPage;
    }

    static class PhotoViewHolder {
        ImageView photoImage;
    }
}
