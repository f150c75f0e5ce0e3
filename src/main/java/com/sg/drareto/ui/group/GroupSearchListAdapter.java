/*
 * Feeds the group search list from its own copy of MineListData items, where each item's type
 * picks one of three row layouts. A scan row has nothing to bind. A title row shows its content as
 * text. A group row shows the avatar, the name, the member count in a highlight colour followed by
 * "/ 200" and the province and city, and an owner badge. Because getCount and getItem read only
 * this copy, ArrayAdapter's own storage is never shown; setDataList and clearDataList replace the
 * copy and refresh the list.
 */
package com.sg.drareto.ui.group;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.model.group.GroupInfo;
import com.sg.drareto.ui.R;
import com.sg.drareto.ui.member.MineListData;
import com.sg.drareto.utils.ImageOptionsFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组搜索列表适配器
 */
public class GroupSearchListAdapter extends ArrayAdapter<MineListData> {
    //扫一扫数据类型
    public static final int TYPE_SWEEP = 0;
    //标题数据类型
    public static final int TYPE_TITLE = 1;
    //群组数据类型
    public static final int TYPE_GROUP = 2;
    //数据类型数量
    public static final int TYPE_COUNT = 3;

    //列表数据
    private List<MineListData> dataList = new ArrayList<>();

    //布局器
    private LayoutInflater layoutInflater;
    
    //群人数颜色
    private int groupNumColor;

    public GroupSearchListAdapter(Context context){
        // The layout id passed to ArrayAdapter is unused, because getView inflates its own layout
        // for each type.
        super(context, -1);
        layoutInflater = LayoutInflater.from(context);
        // The highlight colour is read once here and reused for every group row.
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

    @Override
    public int getItemViewType(int position) {
        // The type must stay between 0 and TYPE_COUNT - 1, since ListView uses it to keep a
        // separate pool of recycled rows for each type.
        return dataList.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public boolean isEnabled(int position) {
        //"相关群组"标题项不可被点击
        return getItemViewType(position) != TYPE_TITLE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        MineListData mineListData = dataList.get(position);
        // convertView comes from the pool for this same type, so the tag cast below always finds
        // the holder made for that layout.
        switch (type){
            case TYPE_SWEEP:
                //扫一扫控件
                if(convertView == null){
                    convertView = layoutInflater.inflate(R.layout.view_group_sweep_item, parent, false);
                }
                break;
            case TYPE_TITLE:
                //标题控件
                TextViewHolder textViewHolder;
                if(convertView == null){
                    convertView = layoutInflater.inflate(R.layout.view_group_title_item, parent, false);
                    textViewHolder = new TextViewHolder();
                    textViewHolder.titleText = (TextView) convertView.findViewById(R.id.title_text);
                    convertView.setTag(textViewHolder);
                }else {
                    textViewHolder = (TextViewHolder) convertView.getTag();
                }
                // Title items carry plain text as their content, such as "相关群组".
                textViewHolder.titleText.setText(mineListData.getContent().toString());
                break;
            case TYPE_GROUP:
                //搜索到的群
                GroupViewHolder groupViewHolder;
                if(convertView == null){
                    convertView = layoutInflater.inflate(R.layout.view_group_list_item, parent, false);
                    groupViewHolder = new GroupViewHolder();
                    groupViewHolder.headerImage = (ImageView) convertView.findViewById(R.id.header_img);
                    groupViewHolder.nameText = (TextView) convertView.findViewById(R.id.name_text);
                    groupViewHolder.descriptionText = (TextView) convertView.findViewById(R.id.description_text);
                    groupViewHolder.masterImage = (ImageView) convertView.findViewById(R.id.master_img);
                    convertView.setTag(groupViewHolder);
                }else {
                    groupViewHolder = (GroupViewHolder) convertView.getTag();
                }
                // The cast relies on every TYPE_GROUP item carrying a GroupInfo.
                GroupInfo groupInfo = (GroupInfo) mineListData.getContent();
                //群头像
                ImageLoader.getInstance().displayImage(groupInfo.getAvatar(), groupViewHolder.headerImage, ImageOptionsFactory.getHeaderOptions());
                //群名称
                groupViewHolder.nameText.setText(groupInfo.getGroupName());
                //群简述(包括群人数)
                String memberCountStr = "" + groupInfo.getMemberCount();
                // With 12 members, the text becomes "12 / 200 " followed by the province and city,
                // and the colour span covers characters 0 to 2, so only "12" is highlighted.
                SpannableString descriptionStr = new SpannableString(memberCountStr+" / 200 " + groupInfo.getProvince() + groupInfo.getCity());
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(groupNumColor);
                descriptionStr.setSpan(colorSpan, 0, memberCountStr.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                groupViewHolder.descriptionText.setText(descriptionStr);
                //群主
                if(groupInfo.isMaster()){
                    groupViewHolder.masterImage.setVisibility(View.VISIBLE);
                }else {
                    groupViewHolder.masterImage.setVisibility(View.GONE);
                }
                break;
        }
        return convertView;
    }

    /**
     * 设置数据集合
     */
    public void setDataList(List<MineListData> dataList){
        // Copies the items into the adapter's own list, so later changes to the caller's list do
        // not show; passing null simply empties the list.
        this.dataList.clear();
        if(dataList != null) this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * 清理数据集合
     */
    public void clearDataList(){
        this.dataList.clear();
        notifyDataSetChanged();
    }

    /**
     * ViewHolder(普通文本控件)
     */
    static class TextViewHolder {
        //标题
        TextView titleText;
    }

    /**
     * ViewHolder(群组控件)
     */
    static class GroupViewHolder {
        //头像
        ImageView headerImage;
        //名称
        TextView nameText;
        //描述
        TextView descriptionText;
        //群主图标
        ImageView masterImage;
    }
}
