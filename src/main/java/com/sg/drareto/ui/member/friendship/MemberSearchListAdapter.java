/*
 * Feeds a ListView with a mixed list of MineListData rows, each drawn by one of three layouts
 * picked from the row's own type value. Callers push a new list through setDataList or empty it
 * through clearDataList, and both refresh the view. After that, getCount, getItemViewType and
 * getView all read the same private copy. Each row's views are recycled through a per-type holder
 * kept in the view tag.
 */
package com.sg.drareto.ui.member.friendship;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.model.friendship.FriendShipInfo;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.member.MineListData;
import com.sg.drareto.utils.ImageOptionsFactory;

import java.util.ArrayList;
import java.util.List;

public class MemberSearchListAdapter extends ArrayAdapter<MineListData> {

    private LayoutInflater layoutInflater;
    /**
     * Private copy behind getCount, getItem and getView; the superclass's own item storage is
     * never filled.
     */
    private List<MineListData> dataList = new ArrayList<>();

    private int groupNumColor;

    public MemberSearchListAdapter(Context context) {
        // getView is overridden and inflates its own layouts, so the -1 resource id is not used
        // for list rows.
        super(context, -1);

        layoutInflater = LayoutInflater.from(context);

        groupNumColor = context.getResources().getColor(R.color.color_green_text);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public MineListData getItem(int position) {
        return dataList.get(position);
    }

    /**
     * These constants must match the values MineListData.getType returns. ListView requires each
     * type to be at least 0 and below TYPE_COUNT, so a new row kind needs a new constant and a
     * larger TYPE_COUNT.
     */
    public static final int TYPE_SWEEP = 0;

    public static final int TYPE_TITLE = 1;

    public static final int TYPE_MEMBER = 2;

    public static final int TYPE_COUNT = 3;

    @Override
    public int getItemViewType(int position) {
        return dataList.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * Title rows act as section headers: returning false stops them from being clicked or
     * selected, while sweep and member rows stay enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        if (getItemViewType(position) == TYPE_TITLE) {
            return false;
        }
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        int itemViewType = getItemViewType(position);
        MineListData listData = dataList.get(position);

        // ListView hands back a convertView only from a row of the same view type, so the tag cast
        // in each branch matches the holder that branch created.
        switch (itemViewType) {

            // Sweep rows show only static layout content, so a recycled view needs no rebinding.
            case TYPE_SWEEP:
                if (view == null) {
                    view = layoutInflater.inflate(R.layout.view_group_sweep_item, parent, false);
                }
                break;

            case TYPE_TITLE:
                TextViewHolder textViewHolder;
                if (view == null) {
                    view = layoutInflater.inflate(R.layout.view_group_title_item, parent, false);

                    textViewHolder = new TextViewHolder();
                    textViewHolder.titleText = (TextView) view.findViewById(R.id.title_text);

                    view.setTag(textViewHolder);
                } else {
                    textViewHolder = (TextViewHolder) view.getTag();
                }

                // The title is shown through toString, so any content object works for title rows.
                textViewHolder.titleText.setText(listData.getContent().toString());

                break;

            case TYPE_MEMBER:
                MemberViewHolder memberViewHolder;
                if (view == null) {
                    view = layoutInflater.inflate(R.layout.view_my_fans_list_item, parent, false);

                    memberViewHolder = new MemberViewHolder();

                    memberViewHolder.headerImage = (ImageView) view.findViewById(R.id.header_img);
                    memberViewHolder.nameText = (TextView) view.findViewById(R.id.name_text);
                    memberViewHolder.followImage = (ImageView) view.findViewById(R.id.follow_img);

                    // The follow icon is hidden once, at inflation; views are reused only within
                    // the member type, so it stays hidden on recycled rows.
                    memberViewHolder.followImage.setVisibility(View.GONE);

                    view.setTag(memberViewHolder);
                } else {
                    memberViewHolder = (MemberViewHolder) view.getTag();
                }

                // Member rows require getContent to hold a FriendShipInfo; any other object fails
                // this cast.
                FriendShipInfo friendShipInfo = (FriendShipInfo) listData.getContent();

                // 头像
                ImageLoader.getInstance().displayImage(friendShipInfo.getAvatar(),
                        memberViewHolder.headerImage, ImageOptionsFactory.getHeaderOptions());

                // 昵称
                memberViewHolder.nameText.setText(friendShipInfo.getNickname());

                break;
        }

        return view;
    }

    /**
     * Holders cache the findViewById results in the view tag, so rebinding a recycled row skips
     * the lookups.
     */
    static class TextViewHolder {
        TextView titleText;
    }

    static class MemberViewHolder {
        ImageView headerImage;
        TextView nameText;
        ImageView followImage;
    }

    /**
     * A null list empties the adapter instead of failing. Otherwise the elements are copied into
     * the private list, so later changes to the caller's list do not show until this is called
     * again.
     */
    public void setDataList(List<MineListData> mineListDatas) {
        dataList.clear();
        if (mineListDatas != null) {
            dataList.addAll(mineListDatas);
        }

        notifyDataSetChanged();
    }

    /**
     * Same effect as setDataList(null).
     */
    public void clearDataList() {
        dataList.clear();
        notifyDataSetChanged();
    }

}
