/*
 * Fills a grid of group ranking cells. Each cell shows a group's avatar, its name, its welldoings
 * count and its rank counted from one. The first three places each get their own rank color, read
 * once in the constructor, and every later place shares a fourth color. MainListAdapter feeds it
 * through setGroupRankInfoList and reads tapped entries back through getItem.
 */
package com.sg.drareto.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.model.utils.GroupRankInfo;
import com.sg.drareto.utils.ImageOptionsFactory;

import java.util.ArrayList;
import java.util.List;

public class MainListGroupGridAdapter extends ArrayAdapter<GroupRankInfo> {

    /**
     * The backing list. Count and items come from here, not from ArrayAdapter's own storage.
     */
    private List<GroupRankInfo> groupRankInfoList = new ArrayList<GroupRankInfo>();

    private LayoutInflater layoutInflater;
    /**
     * Rank colors are resolved once here, so getView does not look them up for every cell.
     */
    private int firstColor;
    private int secondColor;
    private int thirdColor;
    private int otherColor;

    public MainListGroupGridAdapter(Context context) {
        // The layout id -1 is never used, because getView inflates view_index_group_item itself.
        super(context, -1);

        layoutInflater = LayoutInflater.from(context);

        Resources resources = context.getResources();
        firstColor = resources.getColor(R.color.color_first_num_01);
        secondColor = resources.getColor(R.color.color_second_num_01);
        thirdColor = resources.getColor(R.color.color_third_num_01);
        otherColor = resources.getColor(R.color.color_other_num);
    }

    @Override
    public int getCount() {
        return groupRankInfoList.size();
    }

    @Override
    public GroupRankInfo getItem(int position) {
        return groupRankInfoList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MemberViewHolder memberViewHolder;
        // Only a new cell looks up its child views; a recycled cell takes them from its tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.view_index_group_item, parent, false);

            memberViewHolder = new MemberViewHolder();
            memberViewHolder.headerImage = (ImageView) convertView.findViewById(R.id.header_img);
            memberViewHolder.usernameText = (TextView) convertView.findViewById(R.id.username_text);
            memberViewHolder.fansText = (TextView) convertView.findViewById(R.id.fans_text);
            memberViewHolder.numText = (TextView) convertView.findViewById(R.id.num_text);

            convertView.setTag(memberViewHolder);
        } else {
            memberViewHolder = (MemberViewHolder) convertView.getTag();
        }

        GroupRankInfo groupRankInfo = groupRankInfoList.get(position);

        // The avatar loads asynchronously with the header display options. The count is shown as
        // plain decimal text.
        ImageLoader.getInstance().displayImage(groupRankInfo.getAvatar(), memberViewHolder.headerImage, ImageOptionsFactory.getHeaderOptions());
        memberViewHolder.usernameText.setText(groupRankInfo.getGroupName());
        memberViewHolder.fansText.setText(String.valueOf(groupRankInfo.getWelldoings()));
        // The rank is the position plus one. For example, position 0 shows 1 and position 4 shows
        // 5.
        memberViewHolder.numText.setText(String.valueOf(position + 1));
        // Every position sets a color, including the default case. So a recycled cell that once
        // showed first place does not keep that color when it is reused at position 5.
        switch (position) {
            case 0: {
                memberViewHolder.numText.setTextColor(firstColor);
                break;
            }
            case 1: {
                memberViewHolder.numText.setTextColor(secondColor);
                break;
            }
            case 2: {
                memberViewHolder.numText.setTextColor(thirdColor);
                break;
            }
            default: {
                memberViewHolder.numText.setTextColor(otherColor);
                break;
            }
        }

        return convertView;
    }

    /**
     * Replaces the contents rather than the list reference, then redraws. An empty list leaves the
     * grid with no cells.
     */
    public void setGroupRankInfoList(List<GroupRankInfo> groupRankInfoList) {
        this.groupRankInfoList.clear();
        this.groupRankInfoList.addAll(groupRankInfoList);
        notifyDataSetChanged();
    }

    static class MemberViewHolder {
        ImageView headerImage;
        TextView usernameText;
        TextView fansText;
        TextView numText;
    }

}
