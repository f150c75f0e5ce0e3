/*
 * Feeds the moment grid from its own list, drawing each item as its first photo scaled to the
 * column width, above its text. The activity replaces or appends pages through setDataList and
 * edits single items through deleteMomentInfo and zanMomentInfo; each of these calls
 * notifyDataSetChanged so the grid redraws.
 */
package com.sg.drareto.ui.moment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.model.moment.MomentInfo;
import com.sg.drareto.model.moment.MomentPhotoInfo;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.ImageOptionsFactory;
import com.sg.drareto.utils.MyStringUtils;

import java.util.ArrayList;
import java.util.List;

public class MomentIndexGridAdapter extends ArrayAdapter<MomentInfo> {

    private LayoutInflater layoutInflater;
    private int itemWidth;
    private List<MomentInfo> dataList = new ArrayList<>();

    public MomentIndexGridAdapter(Context context, int itemWidth){
        // The resource id is never used because getView inflates its own layout; getCount and
        // getItem read dataList rather than ArrayAdapter's internal storage.
        super(context, -1);
        this.layoutInflater = LayoutInflater.from(context);
        this.itemWidth = itemWidth;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public MomentInfo getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MomentViewHolder viewHolder;
        // Recycled views carry their holder in the tag, so findViewById runs only when a row is
        // first inflated.
        if(convertView == null){
            convertView = layoutInflater.inflate(R.layout.view_moment_item, parent, false);
            viewHolder = new MomentViewHolder();
            viewHolder.photoImage = (ImageView) convertView.findViewById(R.id.photo_img);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.content_text);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (MomentViewHolder) convertView.getTag();
        }
        MomentInfo momentInfo = dataList.get(position);
        List<MomentPhotoInfo> photoInfoList = momentInfo.getPhotos();
        if(photoInfoList != null && photoInfoList.size() > 0){
            MomentPhotoInfo momentPhotoInfo = photoInfoList.get(0);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.photoImage.getLayoutParams();
            // The height keeps the first photo's aspect ratio at the column width, multiplying
            // before dividing: width 536 with an 800x600 photo gives 536 * 600 / 800 = 402.
            layoutParams.height = itemWidth * momentPhotoInfo.getHeight() / momentPhotoInfo.getWidth();
            viewHolder.photoImage.setLayoutParams(layoutParams);

                ImageLoader.getInstance().displayImage(photoInfoList.get(0).getUrl(), viewHolder.photoImage,
                    ImageOptionsFactory.getPhotoOptions());
        }
        else{
                ImageLoader.getInstance().displayImage("", viewHolder.photoImage,
                    ImageOptionsFactory.getPhotoOptions());
        }
        viewHolder.contentText.setText(MyStringUtils.replaceLineChar(momentInfo.getContent()));
        return convertView;
    }

    static class MomentViewHolder {
        ImageView photoImage;
        TextView contentText;
    }

    /**
     * When isClear is true the list is replaced; when false the given items are appended after
     * those already held.
     */
    public void setDataList(List<MomentInfo> dataList, boolean isClear){
        if(isClear){
            this.dataList.clear();
        }
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    public void deleteMomentInfo(int postId){
        boolean isFind = false;
        int size = dataList.size();
        MomentInfo momentInfo;
        // Only the first item with a matching postId is removed; breaking right after remove keeps
        // the loop from reading past the shortened list, and the grid is redrawn only if a match
        // was found.
        for(int i = 0; i < size; i++){
            momentInfo = dataList.get(i);
            if(momentInfo.getPostId() == postId){
                dataList.remove(i);
                isFind = true;
                break;
            }
        }
        if(isFind){
            notifyDataSetChanged();
        }
    }

    public void zanMomentInfo(int postId, boolean isAdd){
        boolean isFind = false;
        int size = dataList.size();
        MomentInfo momentInfo;
        for(int i = 0; i < size; i++){
            momentInfo = dataList.get(i);
            if(momentInfo.getPostId() == postId){
                // On the first matching item, the favorited flag is set from isAdd and the favors
                // count moves up or down by one; with no match nothing changes and no redraw
                // happens.
                momentInfo.setFavorited(isAdd);
                if(isAdd){
                    momentInfo.setFavors(momentInfo.getFavors() + 1);
                }
                else{
                    momentInfo.setFavors(momentInfo.getFavors() - 1);
                }
                isFind = true;
                break;
            }
        }
        if(isFind){
            notifyDataSetChanged();
        }

    }


}
